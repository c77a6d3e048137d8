/*
 * Writes a short text file and a 100,000-byte random file into a zip with Zipper, then extracts it
 * with Unzipper both by path and by File and compares the bytes. It also checks that an entry
 * named with "../" raises IOException and that no file appears outside the target. Finally it
 * checks that GzipUtil compresses, recognises and restores the same data.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipperTest {

	@Test
	void zipsAFolderUnzipsItElsewhereAndGzips(@TempDir Path dir) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/sub"));
		byte[] big = new byte[100000];
		// The fixed seed makes the random content the same on every run.
		new java.util.Random(1).nextBytes(big);
		Files.write(src.resolve("big.bin"), big);
		Files.writeString(dir.resolve("src/a.txt"), "alpha");
		File zip = dir.resolve("out.zip").toFile();
		Zipper zipper = new Zipper(new FileOutputStream(zip));
		// Entry names carry the folder layout, so sub/big.bin must come back under dest/sub.
		zipper.addFile("a.txt", new FileInputStream(dir.resolve("src/a.txt").toFile()));
		zipper.addFile("sub/big.bin", new FileInputStream(src.resolve("big.bin").toFile()));
		zipper.close();

		Unzipper.unzip(zip.getPath(), dir.resolve("dest").toString());
		assertEquals("alpha", Files.readString(dir.resolve("dest/a.txt")));
		assertArrayEquals(big, Files.readAllBytes(dir.resolve("dest/sub/big.bin")));
		// A second destination exercises the File-based overload on the same archive.
		Unzipper.unzip(zip, dir.resolve("dest2").toFile());
		assertArrayEquals(big, Files.readAllBytes(dir.resolve("dest2/sub/big.bin")));

		// an entry that climbs out of the target folder is refused
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
		}
		assertThrows(IOException.class, () -> Unzipper.unzip(new ByteArrayInputStream(bytes.toByteArray()), dir.resolve("d3").toFile()));
		// Nothing may be written next to the target folder, where the "../" entry would have
		// landed.
		assertFalse(Files.exists(dir.resolve("evil.txt")));

		byte[] gz = GzipUtil.compressData(big);
		assertTrue(GzipUtil.identifyGZIPData(gz));
		// Raw random bytes lack the gzip header, so detection reports false.
		assertFalse(GzipUtil.identifyGZIPData(big));
		assertArrayEquals(big, GzipUtil.uncompressGZIPData(gz));
	}
}
