/*
 * Writes an INI file and checks INIFile lookups. Section and key names ignore case. Values and
 * bracketed names are trimmed. %VAR% references expand from the environment, and lookups for
 * missing entries or files return null.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class INIFileTest {

	@Test
	void readsSectionsCaseInsensitivelyAndExpandsVariables(@TempDir Path dir) throws Exception {
		Path ini = dir.resolve("agent.ini");
		Files.write(ini, ("; comment\nkey=outside\n[Main]\nName = Agent \nHome=%PATH%/bin\nTmp=%NO_SUCH_VAR%/x\n"
				+ "[ Other ]\nname=second\n").getBytes("UTF-8"));
		INIFile file = new INIFile(ini.toString());
		// "Name = Agent " reads back as "Agent", and "[ Other ]" is reached as "other".
		assertEquals("Agent", file.getStringProperty("MAIN", "name"));
		assertEquals(System.getenv("PATH") + "/bin", file.getStringProperty("main", "HOME"));
		// An undefined variable is left in the text literally, not replaced with an empty string.
		assertEquals("%NO_SUCH_VAR%/x", file.getStringProperty("main", "tmp"));
		assertEquals("second", file.getStringProperty("other", "Name"));
		// key=outside comes before any section header, so it is not found under "main".
		assertNull(file.getStringProperty("main", "key"));
		// A file that does not exist yields null lookups rather than an exception from the
		// constructor.
		assertNull(new INIFile(dir.resolve("missing.ini").toString()).getStringProperty("main", "name"));
	}
}
