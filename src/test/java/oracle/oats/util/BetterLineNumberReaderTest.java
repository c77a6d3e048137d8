/*
 * Checks that BetterLineNumberReader ends a line at \r, \n or \r\n alike and reports which
 * terminator ended each line. A last line without a terminator reports an empty string and marker
 * 0.
 */
package oracle.oats.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BetterLineNumberReaderTest {

  @Test
  void readsLinesWithTheirEndOfLineMarkers() throws Exception {
    // Trace of the tail after "c\r\n": the text "\n\r\n\r\rd\n" yields empty lines ended by \n,
    // \r\n, \r and \r, then "d". So \r\r counts as two lines while \r\n counts as one.
    BetterLineNumberReader reader = new BetterLineNumberReader(new StringReader("a\rb\nc\r\n\n\r\n\r\rd\n"));
    List<String> lines = new ArrayList<String>();
    for (String line; (line = reader.readLine()) != null;) {
      lines.add(line + "|" + reader.getLastLineEOL());
    }
    assertEquals(List.of("a|\r", "b|\n", "c|\r\n", "|\n", "|\r\n", "|\r", "|\r", "d|\n"), lines);

    reader = new BetterLineNumberReader(new StringReader("first\r\nsecond\r\nlast"));
    reader.readLine();
    reader.readLine();
    assertEquals("last", reader.readLine());
    // The getters describe only the most recent line, so the terminators of "first" and "second"
    // are no longer visible here.
    assertEquals("", reader.getLastLineEOL());
    assertEquals(0, reader.getLastLineEOLMarker());
    reader = new BetterLineNumberReader(new StringReader("only line"));
    assertEquals("only line", reader.readLine());
    assertEquals("", reader.getLastLineEOL());
    // After the last line, readLine signals end of input with null.
    assertNull(reader.readLine());
  }
}
