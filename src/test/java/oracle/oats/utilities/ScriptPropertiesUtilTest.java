/*
 * Reads a script properties file that does not exist yet and gets a usable Properties back. It
 * saves three keys and adds a GUID, which must keep its uppercase hex layout. A second plain
 * setScriptGuid must keep the GUID, and a forced one must replace it. The file must list keys in
 * sorted order, and a missing folder must yield a null GUID.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptPropertiesUtilTest {

	@Test
	void savesSortedAndKeepsTheScriptGuid(@TempDir File dir) throws Exception {
		File file = new File(dir, ScriptPropertiesUtil.SCRIPT_PROPERTIES_FILE);
		// The file is absent here, yet the result accepts setProperty, so it is not null.
		Properties props = ScriptPropertiesUtil.readPropertiesFile(file);
		props.setProperty("zeta", "1");
		props.setProperty("alpha", "2");
		props.setProperty("mid", "3");
		ScriptPropertiesUtil.savePropertiesFile(file, props);

		ScriptGuidUtil.setScriptGuid(file);
		String guid = ScriptGuidUtil.getScriptGuid(file);
		assertTrue(guid.matches("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}"), guid);
		ScriptGuidUtil.setScriptGuid(file);
		assertEquals(guid, ScriptGuidUtil.getScriptGuid(file));
		// The true argument forces a new GUID even though one exists.
		ScriptGuidUtil.setScriptGuid(file, true);
		assertNotEquals(guid, ScriptGuidUtil.getScriptGuid(file));

		// Comment lines are skipped, and each key is cut at its first '='.
		List<String> keys = Files.readAllLines(file.toPath()).stream().filter(l -> !l.startsWith("#"))
				.map(l -> l.substring(0, l.indexOf('='))).collect(Collectors.toList());
		// Sorting by char value puts "GUID" first, since uppercase 'G' sorts before every
		// lowercase letter.
		assertEquals(List.of("GUID", "alpha", "mid", "zeta"), keys);
		assertEquals("3", ScriptPropertiesUtil.readPropertiesFile(file).getProperty("mid"));
		// A file in a missing folder yields null instead of an exception.
		assertNull(ScriptGuidUtil.getScriptGuid(new File(dir, "missing/" + ScriptPropertiesUtil.SCRIPT_PROPERTIES_FILE)));
	}
}
