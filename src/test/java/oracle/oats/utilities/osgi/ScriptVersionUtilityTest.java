/*
 * Reads script metadata from jar streams: the version in script.properties, the older version.txt
 * that marks an asset version, the fallback version when neither file exists, and the GUID. When
 * both versions are present, saved_version wins over created_version. Module names are also cut
 * down to their short form from module.id.N properties. Each read opens a new JarInputStream
 * because reading a jar stream uses it up.
 */
package oracle.oats.utilities.osgi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ScriptVersionUtilityTest {

    @Test
    public void scriptJarVersionGuidAndModuleIds(@TempDir Path dir) throws Exception {
        // The empty header string gives a manifest holding only Manifest-Version; just the entry
        // names and contents matter here.
        File saved = RuntimeBundleTest.jar(new File(dir.toFile(), "saved.jar"), "",
                "myScript/script.properties", "GUID=7f3c\ncreated_version=2.4.0\nsaved_version=2.9.1\n");
        File created = RuntimeBundleTest.jar(new File(dir.toFile(), "created.jar"), "",
                "myScript/script.properties", "created_version=2.4.0\n");
        // version.txt under the script folder is the older layout, which isAssetVersion detects.
        File old = RuntimeBundleTest.jar(new File(dir.toFile(), "old.jar"), "", "myScript/version.txt", "version=9.1.2\n");
        File none = RuntimeBundleTest.jar(new File(dir.toFile(), "none.jar"), "", "myScript/script.java", "class A {}");
        try (JarInputStream in = new JarInputStream(new FileInputStream(saved))) {
            Version v = ScriptVersionUtility.getScriptVersion(in);
            assertEquals(new Version(2, 9, 1), v);
            assertTrue(ScriptVersionUtility.isScriptEncryptionImprovementVersion(v));
        }
        try (JarInputStream in = new JarInputStream(new FileInputStream(saved))) {
            assertEquals("7f3c", ScriptVersionUtility.getScriptGUID(in));
        }
        try (JarInputStream in = new JarInputStream(new FileInputStream(created))) {
            assertEquals(new Version(2, 4, 0), ScriptVersionUtility.getScriptVersion(in));
        }
        try (JarInputStream in = new JarInputStream(new FileInputStream(old))) {
            assertTrue(ScriptVersionUtility.isAssetVersion(in));
        }
        try (JarInputStream in = new JarInputStream(new FileInputStream(none))) {
            Version v = ScriptVersionUtility.getScriptVersion(in);
            // With no version file at all, VERSION90 is returned, and it is not an asset version.
            assertEquals(ScriptVersionUtility.VERSION90, v);
            assertFalse(ScriptVersionUtility.isAssetVersion(v));
        }
        try (JarInputStream in = new JarInputStream(new FileInputStream(none))) {
            // Without script.properties there is no GUID, and null comes back.
            assertNull(ScriptVersionUtility.getScriptGUID(in));
        }

        // Each module.id.N value loses its package prefix through "modules." and any ";version"
        // suffix, which leaves http and basic in key order.
        List<String> modules = ModulePropertiesUtil.getOSEModules(new ByteArrayInputStream(
                "module.id.1=oracle.oats.scripting.modules.http;version=2.4.0\nmodule.id.2=oracle.oats.scripting.modules.basic\n"
                        .getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("http", "basic"), modules);
        // Keys other than module.id.N, such as module.name, are ignored.
        modules = ModulePropertiesUtil.getOSEModules(new ByteArrayInputStream(
                "module.id.1=oracle.oats.scripting.modules.http\nmodule.name=Web\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("http"), modules);
    }
}
