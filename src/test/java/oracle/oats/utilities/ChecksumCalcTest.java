/*
 * Writes a 256-byte config file of seeded random bytes and two small agent files. It checks that
 * ChecksumCalc.main prints one "path = checksum" line for each argument after the first, and that
 * these sums equal createChecksum passed through strDigest. Validation must accept the matching
 * sum, accept a list that holds it, and reject it once the file changes.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChecksumCalcTest {

	@Test
	void printsAndValidatesAgentChecksums(@TempDir Path dir) throws Exception {
		byte[] secret = new byte[256];
		// Seed 7 gives the same config bytes on every run.
		new Random(7).nextBytes(secret);
		Path config = Files.write(dir.resolve("config.dat"), secret);
		String agent1 = Files.write(dir.resolve("agent1.exe"), "agent one".getBytes()).toString();
		String agent2 = Files.write(dir.resolve("agent2.exe"), "agent two".getBytes()).toString();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer before it is compared.
		System.setOut(new PrintStream(printed, true));
		try {
			ChecksumCalc.main(new String[] { config.toString(), agent1, agent2 });
		} finally {
			System.setOut(out);
		}
		ChecksumCalc calc = new ChecksumCalc(config.toString());
		String sum1 = ChecksumCalc.strDigest(calc.createChecksum(agent1));
		String sum2 = ChecksumCalc.strDigest(calc.createChecksum(agent2));
		assertNotEquals(sum1, sum2);
		// The first argument is the config file and prints nothing. Each later argument gets one
		// line in argument order.
		assertEquals(agent1 + " = " + sum1 + System.lineSeparator() + agent2 + " = " + sum2 + System.lineSeparator(),
				printed.toString());

		// Tracing getAgentFileData(path, 6, 3) on "agent one": it returns the 3 bytes at offsets 6
		// to 8, which are "one".
		assertEquals("one", new String(new InfoRetriever(config.toString()).getAgentFileData(agent1, 6, 3)));
		assertTrue(calc.validateChecksum(agent1, sum1));
		// sum1 is the second element, so validateChecksums must look past the first entry.
		assertTrue(calc.validateChecksums(agent1, new Object[] { sum2, sum1 }));
		// The content keeps its length and changes one character, so only the content decides the
		// mismatch.
		Files.write(dir.resolve("agent1.exe"), "agent 1ne".getBytes());
		assertFalse(calc.validateChecksum(agent1, sum1));
	}
}
