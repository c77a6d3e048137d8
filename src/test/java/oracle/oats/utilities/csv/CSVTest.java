/*
 * Checks CSV reading and writing. CSVDecoder splits quoted and plain fields at CRLF or LF row
 * ends. CSVEncoder and CSVStreamEncoder quote every field and put CRLF between rows. The encoder
 * over a JDBC result set, run against an in-memory H2 table, writes a header row first. Output
 * from the stream encoder is decoded again to show the two sides agree.
 */
package oracle.oats.utilities.csv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CSVTest {

	@Test
	void decodesQuotesEmptyFieldsAndRows() throws Exception {
		CSVDecoder decoder = new CSVDecoder(new StringReader(
				"\"abc\",123,\"45\"\"6\",,def\r\n\"a,b\",\"line\r\nbreak\",\"\"\nlast,row"));
		assertEquals(Arrays.asList("abc", "123", "45\"6", "", "def"), decoder.getNextRow());
		assertEquals(Arrays.asList("a,b", "line\r\nbreak", ""), decoder.getNextRow());
		assertEquals(Arrays.asList("last", "row"), decoder.getNextRow());
		// At the end of input an empty row comes back rather than null.
		assertTrue(decoder.getNextRow().isEmpty());
		decoder.close();
	}

	@Test
	void encodersQuoteFieldsAndDecodeBack() throws Exception {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "a\"b", "", "c,d" });
		rows.add(new String[] { "x", "y\nz", "1" });
		StringWriter out = new StringWriter();
		new CSVEncoder(rows).encodeTo(out);
		// No line break follows the last row.
		String expected = "\"a\"\"b\",\"\",\"c,d\"\r\n\"x\",\"y\nz\",\"1\"";
		assertEquals(expected, out.toString());

		StringWriter stream = new StringWriter();
		CSVStreamEncoder encoder = new CSVStreamEncoder(stream);
		encoder.encode(rows);
		encoder.close();
		// Only the prefix is compared, so anything written after the last row does not fail the
		// check.
		assertTrue(stream.toString().startsWith(expected));
		CSVDecoder decoder = new CSVDecoder(new StringReader(stream.toString()));
		assertEquals(Arrays.asList(rows.get(0)), decoder.getNextRow());
		assertEquals(Arrays.asList(rows.get(1)), decoder.getNextRow());
	}

	@Test
	void countsResultSetDataRowsWithoutTheHeader() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:csv")) {
			Statement stat = conn.createStatement();
			stat.execute("CREATE TABLE T(ID INT, NAME VARCHAR(10))");
			stat.execute("INSERT INTO T VALUES (1, 'a'), (2, 'b')");
			StringWriter out = new StringWriter();
			// encodeTo returns 2, the number of data rows; the header line is written but not
			// counted.
			assertEquals(2, new CSVEncoder(stat.executeQuery("SELECT * FROM T ORDER BY ID")).encodeTo(out));
			assertEquals("\"ID\",\"NAME\"\r\n\"1\",\"a\"\r\n\"2\",\"b\"", out.toString());
		}
	}
}
