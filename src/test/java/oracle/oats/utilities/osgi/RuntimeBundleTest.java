/*
 * Checks how bundle metadata is handled. It parses Require-Bundle and Runtime-Bundle-NativeCode
 * manifest headers and matches a bundle version against a required range. It finds the highest
 * matching bundle jar under a plugins folder, subfolders included, and unpacks chosen entries next
 * to the jar. The second test checks that malformed headers and an entry whose path leaves the
 * unpack folder raise BundleException and write nothing. Jars are built on the fly by jar(), which
 * ScriptVersionUtilityTest also uses.
 */
package oracle.oats.utilities.osgi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RuntimeBundleTest {

    /**
     * Manifest-Version comes first, and the trailing newline ends the last header line.
     */
    static Manifest manifest(String headers) throws Exception {
        return new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + headers + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /** Writes a jar with the given manifest headers and entries (name, content, name, content...). */
    static File jar(File file, String headers, String... entries) throws Exception {
        // Creates the parent folders so jars can be placed in subfolders such as sub/.
        file.getParentFile().mkdirs();
        // The manifest given to JarOutputStream is written as the jar's manifest entry before the
        // content entries.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest(headers))) {
            // The varargs must come in name/content pairs.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new JarEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void requireBundlesVersionsHighestBundleNativeCodeAndUnpack(@TempDir Path dir) throws Exception {
        // bundle-version is an attribute and visibility a ":=" directive. org.bar has neither and
        // gets the shared empty range.
        List<Bundle> required = Bundle.parseRequireBundles(manifest(
                "Require-Bundle: org.foo;bundle-version=\"[1.0.0,2.0.0)\";visibility:=reexport, org.bar"));
        assertEquals(2, required.size());
        Bundle foo = required.get(0);
        assertEquals("org.foo", foo.getBundleId());
        assertEquals("org.bar", required.get(1).getBundleId());
        assertSame(VersionRange.emptyRange, required.get(1).getVersionRange());

        Bundle candidate = new Bundle();
        // 1.5.0.qualifier lies inside [1.0.0,2.0.0), and org.bar's empty range accepts any
        // version.
        candidate.setBundleVersion(new Version("1.5.0.qualifier"));
        assertTrue(Bundle.verifyBundleVersion(foo, candidate));
        assertTrue(Bundle.verifyBundleVersion(required.get(1), candidate));
        // 2.0.0 equals the excluded upper bound, so it fails the range.
        candidate.setBundleVersion(new Version("2.0.0"));
        assertFalse(Bundle.verifyBundleVersion(foo, candidate));

        File plugins = dir.toFile();
        // Of the three org.foo jars, 1.0.0 and 1.5.0 fall in the range, while 2.1.0, in a
        // subfolder, lies outside it.
        jar(new File(plugins, "org.foo_1.0.0.jar"), "Bundle-SymbolicName: org.foo\nBundle-Version: 1.0.0");
        // The singleton directive does not stop the symbolic name from matching org.foo.
        File foo15 = jar(new File(plugins, "org.foo_1.5.0.jar"),
                "Bundle-SymbolicName: org.foo;singleton:=true\nBundle-Version: 1.5.0\n"
                        + "Runtime-Bundle-NativeCode: libfoo.so;osname=Linux, foo.dll;osname=win32",
                "libfoo.so", "ELF", "readme.txt", "text", "lib/libbar.so", "ELF2");
        jar(new File(plugins, "sub/org.foo_2.1.0.jar"), "Bundle-SymbolicName: org.foo\nBundle-Version: 2.1.0");
        RuntimeBundle desired = new RuntimeBundle();
        desired.setBundleId("org.foo");
        desired.setVersionRange(foo.getVersionRange());
        // 1.5.0 is chosen over 1.0.0 as the highest version in range.
        RuntimeBundle found = RuntimeBundleManager.getInstance().findHighestVersionBundle(plugins, desired, null);
        assertEquals(new Version(1, 5, 0), found.getBundleVersion());
        assertEquals(foo15, found.getBundleFile());
        // A single "2.0" range means 2.0 or higher, so the subfolder's 2.1.0 now wins, and its
        // relative path records the subfolder.
        desired.setVersionRange(new VersionRange("2.0"));
        found = RuntimeBundleManager.getInstance().findHighestVersionBundle(plugins, desired, null);
        assertEquals("org.foo_2.1.0.jar", RuntimeBundle.createBundleJarFileName(found));
        assertEquals("sub", found.getRelativePath());

        List<NativeCodeLibrary> libs = RuntimeBundle.parseNativeCodeLibraries(manifest(
                "Runtime-Bundle-NativeCode: libfoo.so;osname=Linux, foo.dll;osname=win32"));
        assertEquals(2, libs.size());
        assertEquals("foo.dll", libs.get(1).getFileName());
        assertEquals("win32", libs.get(1).getLibraryOsName());

        RuntimeBundle b15 = RuntimeBundle.createBundle(foo15, null);
        // The filter keeps only the .so entries, lib/libbar.so included. They unpack under an
        // org.foo folder beside the jar, keep their inner paths and come back in entry order,
        // while readme.txt is left in the jar.
        List<File> unpacked = RuntimeBundle.unpackRootFiles(b15, (f, name) -> name.endsWith(".so"));
        assertEquals(List.of(new File(plugins, "org.foo/libfoo.so").getAbsoluteFile(),
                new File(plugins, "org.foo/lib/libbar.so").getAbsoluteFile()), unpacked);
        assertEquals("ELF", Files.readString(unpacked.get(0).toPath()));
        assertEquals("ELF2", Files.readString(unpacked.get(1).toPath()));
        assertFalse(new File(plugins, "org.foo/readme.txt").exists());
    }

    @Test
    public void malformedHeaderAndEscapingEntryGiveBundleException(@TempDir Path dir) throws Exception {
        // The empty clause after ";;" makes the OSGi header parser fail, and its exception is
        // wrapped and reachable through getNestedException.
        BundleException e = assertThrows(BundleException.class,
                () -> Bundle.parseRequireBundles(manifest("Require-Bundle: org.foo;;")));
        assertTrue(e.getNestedException() instanceof org.osgi.framework.BundleException);
        // The empty element between the two commas is rejected the same way.
        assertThrows(BundleException.class,
                () -> RuntimeBundle.parseNativeCodeLibraries(manifest("Runtime-Bundle-NativeCode: a,,b")));

        RuntimeBundle evil = RuntimeBundle.createBundle(jar(new File(dir.toFile(), "org.evil_1.0.0.jar"),
                "Bundle-SymbolicName: org.evil", "../escaped.so", "x"), null);
        // "../escaped.so" would land in the temp folder beside the jar; unpacking refuses it and
        // writes nothing there.
        assertThrows(BundleException.class, () -> RuntimeBundle.unpackRootFiles(evil, (f, name) -> true));
        assertFalse(new File(dir.toFile(), "escaped.so").exists());
    }
}
