package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Service check through "net start" (the net stand-in, its state in NET_STATE). */
class WindowServiceTest {
	@Test
	void isServiceStarted() throws Exception {
		Files.writeString(Path.of(System.getenv("NET_STATE")), "service 4711 Print Spooler\nservice 0 OracleATSAgent\n");
		// A service name that contains blanks must be matched whole.
		assertTrue(WindowService.isServiceStarted("Print Spooler"));
		assertFalse(WindowService.isServiceStarted("OracleATSAgent"));
	}
}
