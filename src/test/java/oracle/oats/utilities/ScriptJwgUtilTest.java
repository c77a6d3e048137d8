/*
 * Builds a script folder holding a .jwg jar of the same name, with a manifest and four entries,
 * then writes newer copies of two of those files to disk. generateEntries must turn the files into
 * jar entry names relative to the script folder. updateJwg must rewrite the jar so updated entries
 * carry the disk content, the listed entry is gone, untouched entries keep their old bytes and the
 * manifest survives.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptJwgUtilTest {

	@Test
	void updatesAndDeletesEntriesOfTheJwg(@TempDir File dir) throws Exception {
		File script = new File(dir, "myscript");
		// res exists on disk but holds no old.txt; that entry lives only inside the jar.
		new File(script, "res").mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Script-Name", "myscript");
		File jwg = new File(script, "myscript.jwg");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jwg), manifest)) {
			for (String name : new String[] { "script.java", "res/old.txt", "keep.txt", "Data/Map.csv" }) {
				out.putNextEntry(new JarEntry(name));
				out.write(("old " + name).getBytes());
			}
		}
		Files.writeString(new File(script, "script.java").toPath(), "new script");
		new File(script, "Data").mkdirs();
		Files.writeString(new File(script, "Data/Map.csv").toPath(), "new map");

		List<String> update = ScriptJwgUtil.generateEntries(script,
				Arrays.asList(new File(script, "script.java"), new File(script, "Data/Map.csv")));
		// Names are relative to the script folder, use forward slashes as in Data/Map.csv, and
		// keep input order.
		assertEquals(Arrays.asList("script.java", "Data/Map.csv"), update);
		// The second list names entries to drop from the jar.
		assertTrue(ScriptJwgUtil.updateJwg(script, update, Arrays.asList("res/old.txt")));

		Map<String, String> entries = new HashMap<String, String>();
		try (JarInputStream in = new JarInputStream(new FileInputStream(jwg))) {
			assertEquals("myscript", in.getManifest().getMainAttributes().getValue("Script-Name"));
			for (JarEntry e; (e = in.getNextJarEntry()) != null;) {
				// On a JarInputStream, readAllBytes reads only the current entry's data, up to the
				// next entry.
				entries.put(e.getName(), new String(in.readAllBytes()));
			}
		}
		// keep.txt still holds its old bytes, and res/old.txt is absent.
		assertEquals(Map.of("script.java", "new script", "keep.txt", "old keep.txt", "Data/Map.csv", "new map"), entries);
	}
}
