/*
 * Reads lines like BufferedReader but records which terminator ended the last line: CR, LF, CR LF,
 * or none at end of input. To tell a lone CR from CR LF, it reads one character past each
 * terminator and holds it for the next readLine call.
 */
package oracle.oats.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class BetterLineNumberReader extends BufferedReader {
  StringBuffer line ;
  public BetterLineNumberReader(Reader in) {
    super(in);
  }

  
  public BetterLineNumberReader(Reader in, int sz) {
    super(in, sz); 
  }
  
  private int lastLineEOLMarker = 0;
  public int getLastLineEOLMarker() {
    return lastLineEOLMarker;
  }
  
  public String getLastLineEOL() {
    if (lastLineEOLMarker == EOL_CRLF) return "\r\n";
    if (lastLineEOLMarker == 0) return "";
    return ""+(char)lastLineEOLMarker;
  }

  /**
   * This marker differs from the character codes 13 and 10 used by EOL_CR and EOL_LF, which lets
   * getLastLineEOL cast those two straight to a char.
   */
  public static final int EOL_CRLF = 23;
  public static final int EOL_CR = 13;
  public static final int EOL_LF = 10;

  int c;
  int charWePeekedAt;
  boolean peekedAtAChar = false;
  
  public String readLine() throws IOException {
    line = new StringBuffer();
    c = 0;
    // A held character is one of three things: end of input, a terminator that ends an empty line
    // at once, or the first character of this line.
    if (peekedAtAChar) {
      if (charWePeekedAt == -1) {
        return null;
      } else if (charWePeekedAt == EOL_CR || charWePeekedAt == EOL_LF) {
        c = charWePeekedAt; // the peeked char ends an empty line
      } else {
        line.append((char)charWePeekedAt);
      }
    }
      
    while (c != EOL_CR && c != EOL_LF) {
      c = super.read();
      if (c == -1) { //eof
        if (line.length()==0) {
          return null;
        } else {
          peekedAtAChar = false;
          lastLineEOLMarker = 0;
          return line.toString();
        }
      }
      if (c == EOL_CR || c == EOL_LF) {
        break;
      }
      line.append((char)c);
    }

    lastLineEOLMarker = c;
    charWePeekedAt = super.read();
    // Only CR followed by LF is consumed as one terminator. For "a", CR, CR, "b", the calls return
    // "a", then "" for the second CR, then "b" with marker 0.
    if (c == EOL_CR && charWePeekedAt == EOL_LF) { 
      peekedAtAChar = false;
      lastLineEOLMarker = EOL_CRLF;
    } else {
      peekedAtAChar = true;
    }

    return line.toString();
  }  
  
  
  
}
