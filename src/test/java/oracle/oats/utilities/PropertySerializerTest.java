/*
 * Stores Properties through PropertySerializer.store, including non-ASCII text, keys holding
 * blanks, a colon or '=', a value with a leading blank and a tab, and backslashes. It then appends
 * hand-written lines with a comment and continuation lines. load must return exactly the stored
 * entries plus the joined continuations. A file that ends in a dangling continuation must throw.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertySerializerTest {

	@Test
	void storesAndLoadsUtf8WithAContinuationLine(@TempDir File dir) throws Exception {
		Properties p = new Properties();
		p.setProperty("name", "Grüße 東京");
		p.setProperty("key with:colon", " leading space\tand tab");
		p.setProperty("path", "C:\\dir\\file");
		p.setProperty("eq=key", "v");
		File file = new File(dir, "x.properties");
		PropertySerializer.store(p, file);
		// A trailing backslash joins the next line after dropping that line's leading blanks. So
		// "value1,\" plus "    value2" gives "value1,value2", while "first, \" plus "      second"
		// keeps the blank before the backslash and gives "first, second".
		Files.write(file.toPath(), "# comment\n  mykey = value1,\\\n    value2\nk = first, \\\n      second\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);

		Properties loaded = new Properties();
		PropertySerializer.load(loaded, file);
		Properties expected = new Properties();
		expected.putAll(p);
		expected.setProperty("mykey", "value1,value2");
		expected.setProperty("k", "first, second");
		// Properties.equals compares entries, so any escaping loss in store or load shows up as a
		// mismatch here.
		assertEquals(expected, loaded);

		Files.writeString(file.toPath(), "broken=a\\\n");
		// The last line ends in a backslash with nothing after it, and load throws
		// IllegalArgumentException for that.
		assertThrows(IllegalArgumentException.class, () -> PropertySerializer.load(new Properties(), file));
	}
}
