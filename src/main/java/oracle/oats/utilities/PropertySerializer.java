package oracle.oats.utilities;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import oracle.oats.xml.BeanSerialization.XmlSerializer;

/**
 * Reads and writes Properties in a key=value line format with backslash escapes. Writing can
 * choose the charset, sort the keys, and add a UTF-8 byte order mark.
 */
public class PropertySerializer 
{
	  /**
	   * Line separator for Java files.
	   */
	  private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Load a properties file.
	 *
	 * @param p the properties object to load.
	 * @param file the file to load.
	 * @exception IOException Thrown if the file could not be loaded.
	 */
	public static void load(Properties p, File file)
	throws IOException
	{
		FileInputStream fis = null;
		
		try 
		{
			// The stream is closed even if parsing throws.
			fis = new FileInputStream(file);
			load(p, fis);
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
			}
		}	
	}
	
	/**
	 * Saves the property list in a simple, line-oriented format that is suitable for loading into a Properties table

	 * @param p the properties object to Save
	 * @param file 	the properties file to save
	 * @throws IOException if the properties file cannot be written
	 */
	public static void store(Properties p, File file) 
	throws IOException
	{
		FileOutputStream fos = null;
		try 
		{
			fos = new FileOutputStream(file);
			// File saves are always UTF-8, with a byte order mark, no header and no sorting.
			store(p, fos, "UTF-8", null, false);
		}
		finally 
		{
			if (fos != null) 
			{
				fos.close();
			}
		}
	}
	
	  /**
	   * Loads a property file from a stream to the property list.
	   * @param p the properties object to load
	   * @param inStream the input stream to load
	   * @throws IOException if the properties file cannot be loaded
	   */
	public static void load(Properties p, InputStream inStream) 
	throws IOException 
	{
	    load(p, inStream, null);
	}
	
  /**
   * Loads a property file from a stream to the property list. 
   * @param p the properties object to load
   * @param inStream the input stream to load
   * @param charsetName - the name of a supported charset
   * @throws IOException if the properties file cannot be loaded
   */
	public static void load(Properties p, InputStream inStream, String charsetName)
	throws IOException
	{
	    // Holding the Properties lock means other synchronized calls on p cannot interleave with
	    // the entries being added.
	    synchronized(p) 
	    {
	      
	        Reader isReader = XmlSerializer.getStreamReader(inStream, charsetName);
		      
	      	BufferedReader reader = new BufferedReader(isReader);
	      	
	        StringBuilder logicalLine = new StringBuilder();
	
	      	// Line we are reading on.
	      	String line = null;
	      	
	      	while ((line = reader.readLine()) != null) 
	      	{
	      	    // First non-whitespace character.
	        	int beginActualLine = 0;        
	        	// Whether we should continue on the next line.
	        	boolean continueNextLine = false;
	        	// Whether the current line is a comment.
	        	boolean isCommentLine = false;
	        	/*
	        	 * line Is considered a comment if the first non-whitespace
	        	 * character is '#' or '!' and no value is being continued.  Blank
	        	 * lines are skipped the same way as comment lines.
	        	 */
	        	boolean isBlankLine = true;
	        	// Finds the first non-whitespace character. '#' or '!' only marks a comment when
	        	// no continuation is pending, so on a continuation line they are part of the text.
	        	for (int i = 0; i < line.length(); i++) 
	        	{
	          		if (Character.isWhitespace(line.charAt(i))) 
	          		{
	            		continue;
	          		}
	          		else if ((line.charAt(i) == '#' || line.charAt(i) == '!') && logicalLine.length() == 0) 
	          		{
	            		isCommentLine = true;
	          		}
	          		else if (logicalLine.length() == 0)
	          		{
	            		// Set only for the first physical line. Continuation lines are
	            		// left-trimmed before being appended, so this index stays valid for the
	            		// whole logical line.
	            		beginActualLine = i; 
	          		}
	          
	          		isBlankLine = false;    
	          		break;
	        	}
	        
	        	// Check for line continuation.
	        	if (!isCommentLine && !isBlankLine) 
	        	{
	        		if (logicalLine.length() != 0)
	        		{
	        			line = ltrim(line);
	        		}
	        		// A single trailing backslash continues the line. A doubled one is an escaped
	        		// backslash, so "a=b\\" ends with the value "b\".
	        		if ((line.charAt(line.length() - 1) == '\\')
	        		&& !((line.length() >= 2) && (line.charAt(line.length() - 2) == '\\')))
	        		{
	        			continueNextLine = true;
	        			// The backslash is dropped when lines are joined. "k=ab\" followed by "
	        			// cd" gives "k=abcd".
	        			logicalLine.append(line).deleteCharAt(logicalLine.length()-1);
	        		}
	        		else 
	        		{
	        			continueNextLine = false;
	        			logicalLine.append(line);            
	        		}
	        	}
	        
	        	if (!continueNextLine && !isCommentLine && !isBlankLine) 
	        	{
	          		boolean inEscapeSequence = false;
	          
	          		// Scans for the first unescaped '=' or ':'. The character after a backslash is
	          		// skipped. A line with no delimiter adds nothing.
	          		for (int i = beginActualLine; (i < logicalLine.length()); i++) 
	          		{
	            		char c = logicalLine.charAt(i);
	            
	            		if (!inEscapeSequence) 
	            		{
	              
	              			if (c == '\\') 
	              			{
	                			inEscapeSequence = true;
	              			}
	              			// ':' is accepted as a delimiter as well as '='
	              			else if (c == '=' || c == ':') 
	              			{
	                
	                			int endKey = i;
	                			int startValue = i + 1;
	                
	                			// ":=" counts as one delimiter, so "a:=b" gives key "a" and value
	                			// "b".
	                			if ((i + 1) < logicalLine.length() && c == ':' && logicalLine.charAt(i + 1) == '=')
	                			{
	                  				startValue = i + 2;
	                			}
	                
	                			// The key is trimmed on both sides, except for an escaped trailing
	                			// space. The value is only left-trimmed, so its trailing spaces
	                			// are kept.
	                			p.setProperty(denormalize(ltrim(rtrim(logicalLine.substring(beginActualLine, endKey)))),
	                			denormalize(ltrim(logicalLine.substring(startValue))));
	                
	                			break;
	              			}
	            		}
	            		else 
	            		{
	              			inEscapeSequence = false;
	            		}
	          		}
	          		// The buffer is cleared whether or not an entry was added.
	          		logicalLine.delete(0, logicalLine.length());      
	        	}
	      	}
	      	// A final line ending in a continuation leaves text buffered. This is reported as
	      	// IllegalArgumentException, not IOException.
	      	if (logicalLine.length() != 0)
	      	{
	      	    throw new IllegalArgumentException("Unexcepted end-of-file");
	      	}
	    }
	}

	/**
	   * Saves the property list in a simple, line-oriented format that is 
	   * suitable for loading into a Properties table using the
	   * {@link #load(Properties, InputStream)} method.
	   * 
	   * @param p the properties object to Save
	   * @param out the stream to write to
	   * @param charsetName the char set encoding, e.g. "UTF8"
	   * @param header an optional header to be added to the top of the file 
	   * @param sort whether the entries are written sorted by key
	   * @throws IOException if printing to the stream causes an IOException
	   */
	  public static void store(Properties p, OutputStream out, String charsetName, String header, boolean sort) 
	      throws IOException 
	      {
		  
		  	synchronized(p) 
		    {
		  		// An unknown charset name throws UnsupportedCharsetException before anything is
		  		// written.
		  		Charset charset = Charset.forName(charsetName);
				CharsetEncoder encoder = charset.newEncoder();
	      
		  		// Wrapped for buffering and flushed at the end, but never closed; the caller owns
		  		// the stream.
		  		out = new BufferedOutputStream(out);
	      
	      
	      		// Copy the properties into a map of strings.
	      		Map<String, String> propsMap = new HashMap<String, String>();
	      		Iterator iterator = p.entrySet().iterator();
	      		while (iterator.hasNext()) 
	      		{
	      			Map.Entry entry = (Map.Entry) iterator.next();
	      			// Keys and values are written through toString, so non-String entries are
	      			// saved as their text.
	      			propsMap.put(entry.getKey().toString(), entry.getValue().toString());
	      		}
	      
	      		// If sort requested, create a TreeMap with the same contents.
	      		if (sort == true) 
	      		{
	      			// Natural String order is case-sensitive: "B" sorts before "a".
	      			propsMap = new TreeMap<String, String>(propsMap);
	      		}
	      
	      		// Iterate over the entries, and write to the stream.
	      		Set<Map.Entry<String, String>> entries = propsMap.entrySet();
	      		Iterator<Map.Entry<String, String>> entriesIt = entries.iterator();
		      
	      		// Byte order mark for UTF-8
	      		if (charset.name().equalsIgnoreCase("utf-8"))
				{
	      			out.write(0xef);
	      			out.write(0xbb);
	      			out.write(0xbf);
				}
		      
	      		if (header != null)
	      		{
	      			write(out, CharBuffer.wrap(new StringBuilder("#")
	      					.append(header)
	      					.append(NEW_LINE)), encoder);
	      			// With a header, a second comment line holds the current date. The header text
	      			// is written as given.
	      			write(out, CharBuffer.wrap(new StringBuilder("#")
	      					.append((new Date()).toString())
	      					.append(NEW_LINE)), encoder);
	      		}
	      
	      		while (entriesIt.hasNext()) 
	      		{
	      			Map.Entry<String, String> entry = entriesIt.next();
		  
	      			// Keys escape every space. Values escape only a leading one, because loading
	      			// left-trims values but keeps their inner and trailing spaces. Key "a b" with
	      			// value " x y" becomes "a\ b=\ x y".
	      			write(out, CharBuffer.wrap(new StringBuilder(normalize(entry.getKey(), encoder, true))
	      					.append("=")
	      					.append(normalize(entry.getValue(), encoder, false))
	      					.append(NEW_LINE)), encoder);
	      		}
		  
	      		out.flush();
		    }
	      }

	  
	  /**
	   * Write a CharBuffer out via a CharsetEncoder and a BufferedOutputStream.
	   * @param out - BufferedOutputStream to wrte to.
	   * @param buff - CharBuffer with content to write.
	   * @throws IOException 
	   */
	  public static void write(OutputStream out, CharBuffer buff, CharsetEncoder encoder) throws IOException
	  {
		  ByteBuffer byteBuff = encoder.encode(buff);
		  // encode returns a fresh buffer that starts at position 0, so limit() bytes from the
		  // array offset are exactly the encoded text.
		  out.write(byteBuff.array(), byteBuff.arrayOffset(), byteBuff.limit() - byteBuff.position());
	  }

	  public static String normalize(String s, CharsetEncoder encoder, boolean escapeSpace)
	  {
	      StringBuilder sb = new StringBuilder(s.length());
	      
	      for (int i = 0; i < s.length(); i++) 
	      {
	        char c = s.charAt(i);
	        
	        if (!encoder.canEncode(c))
	        {
	          	sb.append("\\u").append(String.format("%04x", (int) c));
	        }
	        else 
	        { 
	        	switch (c) 
	        	{
	          		case ' ':
	            		// A leading space is always escaped, or the left-trim on load would drop
	            		// it.
	            		if (i == 0 || escapeSpace) 
	            		{
	              			sb.append('\\').append(' ');
	            		}
	            		else 
	            		{
	            			sb.append(' ');
	            		}
	            		break;
	          		case '\t':
	            		sb.append('\\').append('t');
	            		break;
	          		case '\n':
	            		sb.append('\\').append('n');
	            		break;
	          		case '\r':
	            		sb.append('\\').append('r');
	            		break;
	          		case '\f':
	            		sb.append('\\').append('f');
	            		break;
	          		// Delimiter, comment and escape characters are escaped so the loader neither
	          		// splits nor skips on them.
	          		case ':': 
	          		case '=':
	          		case '#':
	          		case '!':
	          		case '\\':
	            		sb.append('\\').append(c);
	            		break;
	          		default:
	            		sb.append(c);
	        	}
	        }
	      }

	    return sb.toString();
	}

	  
	  /**
	   * Denormalizes a string of data, treating '\' as an escape character.
	   * @param s the string to be denormalized.
	   * @return the denormalized string.
	   * @throws IllegalArgumentException if denormalize encounters an illegal 
	   *   escape sequence.
	   */
	  public static String denormalize(String s) 
	  {
	    StringBuilder sb = new StringBuilder();
	    
	    for (int i = 0; i < s.length(); ) 
	    {
	      char c = s.charAt(i);
	      
	      if (c == '\\') 
	      {
	        if (i < (s.length() - 5) && s.charAt(i + 1) == 'u') 
	        {
	          try 
	          {
	            c = (char) Integer.valueOf(s.substring(i + 2, i + 6), 16).intValue();
	            i += 6;
	            sb.append(c);
	          }
	          catch (NumberFormatException e) 
	          {
	            throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
	          }
	        }
	        else if (i < (s.length() - 1)) 
	        {
	          c = s.charAt(i + 1);
	          switch (c) 
	          {
	            case ' ':
	            case '!':
	            case '#':
	            case ':':
	            case '=': 
	            case '\\':
	              break;
	            case 't':
	              c = '\t';
	              break;
	            case 'n':
	              c = '\n';
	              break;
	            case 'r':
	              c = '\r';
	              break;
	            case 'f':
	              c = '\f';
	              break;
	            default:
	              // Escapes that normalize never writes are rejected rather than passed through.
	              throw new IllegalArgumentException("Illegal escape sequence \\" + c);
	          }
	          i += 2;
	          sb.append(c);
	        }
	        else
	        {
	          // A trailing backslash is kept as is.
	          i++;
	          sb.append(c);
	        }
	      }
	      else 
	      {
	        i++;
	        sb.append(c);
	      }
	    }
	    return sb.toString();
	  }
	  
	  /**
	   * Strips trailing whitespace, keeping a whitespace character that is
	   * escaped by a preceding '\'.
	   * 
	   * @param s the string to be stripped of trailing whitespace.
	   * @return the string with whitespace stripped.
	   */
	  private static String rtrim(String s) 
	  {
	  	// Scans from the end. "ab  " gives "ab", and "a\ " is kept whole because its space is
	  	// escaped. All-whitespace input gives "".
	  	for (int i = s.length() - 1; i >= 0; i--) 
	  	{
	  		char c = s.charAt(i);
	  		if (!Character.isWhitespace(c)) 
	  		{
	  			if (c == '\\') 
	  			{
	  				// A backslash that is the last character is kept as it is.
	  				i = (i + 1) < s.length() ? (i + 1) : s.length() - 1;
	  			}
	  			return s.substring(0, i + 1);
	  		}
	  	}
	  	return "";
	  }
	  
	  /**
	   * Strips leading whitespace.
	   * 
	   * @param s the string to be stripped of leading whitespace
	   * @return the string with whitespace stripped
	   */
	  private static String ltrim(String s) 
	  {
	  	// Returns "" for empty or all-whitespace input.
	  	for (int i = 0; i < s.length(); i++) 
	  	{
	    	if (!Character.isWhitespace(s.charAt(i))) 
	    	{
	    		return s.substring(i, s.length());
	    	}
	  	}
	  	return "";
	  }
}
