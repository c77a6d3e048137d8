/*
 * Runs SetAuthmanPassword in a separate JVM and checks that the password it stores in the root
 * folder's OFT/authman.properties does not appear there as plain text. It also checks that
 * AuthmanCrypt can use that file to encrypt and decrypt. A call with too few arguments must exit
 * non-zero and print the usage text. The run helper starts the child with this JVM's java binary
 * and class path, so the child loads the same classes.
 */
package oracle.oats.install;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.oats.utilities.AuthmanCrypt;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetAuthmanPasswordTest {

	@Test
	void setsPasswordThatAuthmanCryptUses(@TempDir Path root) throws Exception {
		// The password holds a blank, but as one list element it still reaches the program as a
		// single argument.
		assertEquals(0, run(root.toString(), "s3cret pass").exitCode);
		File file = root.resolve("OFT").resolve("authman.properties").toFile();
		assertFalse(Files.readString(file.toPath()).contains("s3cret"));
		AuthmanCrypt crypt = AuthmanCrypt.createAuthmanCrypt(file);
		String encrypted = crypt.encrypt("agent password");
		assertNotEquals("agent password", encrypted);
		assertEquals("agent password", crypt.decrypt(encrypted));

		Result wrong = run(root.toString());
		assertNotEquals(0, wrong.exitCode);
		assertTrue(wrong.output.contains("Usage: SetAuthmanPassword rootfolder password"), wrong.output);
	}

	private record Result(int exitCode, String output) {}

	/**
	 * Merging stderr into stdout finds the usage text on either stream. Reading all output before
	 * waitFor keeps the child from stalling on a full pipe.
	 */
	private static Result run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), SetAuthmanPassword.class.getName()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		return new Result(p.waitFor(), output);
	}
}
