/*
 * Compiles a one-class source file with the system Java compiler in a temporary folder, packs the
 * class into a jar and checks that FileClassLoader loads it. Classes of the jar must be defined by
 * that loader, while platform classes such as String come from the parent. The jar must not be
 * held open after loading, which is checked through /proc/self/fd and so works only on Linux.
 */
package oracle.oats.classloader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileClassLoaderTest {

	@Test
	void loadsClassesFromJar(@TempDir Path dir) throws Exception {
		Path src = dir.resolve("demo/Hello.java");
		Files.createDirectories(src.getParent());
		Files.write(src, "package demo; public class Hello { public String toString() { return \"hello from jar\"; } }".getBytes());
		// The compiler returns 0 on success, and with no -d option it writes Hello.class beside
		// its source.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.toString()));
		String jar = dir.resolve("demo.jar").toString();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The folder entry is written too, yet listClasses is expected to report one entry, so
			// folder entries must not count as classes.
			out.putNextEntry(new JarEntry("demo/"));
			out.putNextEntry(new JarEntry("demo/Hello.class"));
			out.write(Files.readAllBytes(dir.resolve("demo/Hello.class")));
		}

		FileClassLoader loader = new FileClassLoader();
		assertTrue(loader.loadJar(jar));
		// The path is resolved with toRealPath because the links in /proc/self/fd point at real
		// paths, and a temporary folder may sit behind a symbolic link.
		assertFalse(isOpen(Path.of(jar).toRealPath()));
		assertEquals(1, loader.listClasses().size());
		Class<?> hello = loader.loadClass("demo.Hello");
		assertSame(loader, hello.getClassLoader());
		assertEquals("hello from jar", hello.getDeclaredConstructor().newInstance().toString());
		assertSame(String.class, loader.loadClass("java.lang.String"));
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("demo.Missing", false));
	}

	private static boolean isOpen(Path file) throws IOException {
		// Each entry is a link to a file this process has open; a descriptor that closes during
		// the listing throws IOException and counts as not matching.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file);
				} catch (IOException e) {
					return false;
				}
			});
		}
	}
}
