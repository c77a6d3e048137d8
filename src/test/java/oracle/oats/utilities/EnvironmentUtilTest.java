/*
 * Writes registry values with regAdd, then checks that getEnvInfo reports each version. The third
 * value is quoted and carries a parenthesised suffix, yet the report keeps only 91.0.2 and ends
 * the line there. It then writes a group line for the current user into the file named by
 * NET_STATE. isLoginUserHasAdminPrivilege must follow whether that line lists Administrators. A
 * separate test checks that StreamReader collects stream text.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.oats.utilities.win32.RegistryUtility;
import oracle.oats.utilities.win32.RegistryUtility.RegType;
import org.junit.jupiter.api.Test;

/** Versions from the reg stand-in, administrator check from the net stand-in. */
class EnvironmentUtilTest {
	@Test
	void envInfoAndAdminPrivilege() throws Exception {
		RegistryUtility.regAdd("HKLM\\SOFTWARE\\Oracle\\OpenScript", "Version", RegType.REG_SZ, "12.5.0.3");
		RegistryUtility.regAdd("HKLM\\SOFTWARE\\Microsoft\\Internet Explorer", "Version", RegType.REG_SZ, "9.11.19041.0");
		RegistryUtility.regAdd("HKLM\\SOFTWARE\\Mozilla\\Mozilla Firefox", "CurrentVersion", RegType.REG_SZ, "\"91.0.2 (x64 en-US)\"");
		String info = EnvironmentUtil.getEnvInfo();
		assertTrue(info.contains("OpenScript 12.5.0.3"), info);
		assertTrue(info.contains("Internet Explorer 9.11.19041.0"), info);
		assertTrue(info.contains("FireFox 91.0.2" + System.lineSeparator()), info);

		// NET_STATE must be set in the environment; otherwise Path.of receives null and throws.
		Path net = Path.of(System.getenv("NET_STATE"));
		String user = System.getProperty("user.name");
		// Each line reads "user", then the login name, then the user's groups.
		Files.writeString(net, "user " + user + " Administrators Users\n");
		assertTrue(EnvironmentUtil.isLoginUserHasAdminPrivilege());
		Files.writeString(net, "user " + user + " Users\n");
		assertFalse(EnvironmentUtil.isLoginUserHasAdminPrivilege());
	}

	@Test
	void streamReaderReadsText() {
		// getBytes uses the platform default charset, so the text matches only when StreamReader
		// decodes with that same charset. Calling run directly keeps the reading on this thread
		// before getResult.
		StreamReader reader = new StreamReader(new ByteArrayInputStream("Café ü".getBytes()));
		reader.run();
		assertEquals("Café ü", reader.getResult());
	}
}
