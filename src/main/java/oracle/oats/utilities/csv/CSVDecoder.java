package oracle.oats.utilities.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Decodes comma-separated fields, each optionally enclosed in double quotes, one field per
 * getNextField call. A row ends at \n, at \r\n, at a lone \r, or at end of input. Inside a field
 * that opens with a quote, commas, \r and \n are kept as text and "" stands for one quote.
 */
public class CSVDecoder {
	
	/** 
	 * An object of this class can be used for decoding CSV data from a character stream or reader.  It is not thread safe.
	 */

	private Reader m_Reader;               // The input reader from which CSV is decoded.
	private long m_iRowIndex;              // 0-based row index of the current field or the next field if the desired field is not yet fetched.
	private int m_iColIndex;			   // 0-based column index of the current field or the next field if the desired field is not yet fetched.    
	private CharBuffer m_CharBuffer;       // A charBuffer used as a cache of characters read from the reader.
	private int m_cCurrentChar;            // Holds the character that is currently being processed.
	private boolean m_bStreamEnded;        // Flag which turns to true to represent that the input stream has ended.
	private Logger g_log = Logger.getLogger(CSVDecoder.class);
	
	/**
	 * Returns an instance of the class after initialising the data members to their default 
	 * values. Private to prevent the public instantiation of a default instance of the class 
	 * without mandating a character stream or reader.
	 */
	private CSVDecoder(){
		// Initialise the data members.
		m_CharBuffer = CharBuffer.allocate(1024);
		// Flipping the empty buffer leaves remaining() at 0, so the first getNextField call fills
		// it from the reader.
		m_CharBuffer.flip();
		m_iRowIndex = 0;
		m_iColIndex = 0;
		m_bStreamEnded = false;
		// -1 is not ',', so empty input yields null on the first call instead of an empty field.
		m_cCurrentChar = -1;
	}
	
	/**
	 * Returns an instance of the class after initialising the data members to their 
	 * default values and sets the underlying character stream to the Reader constructed 
	 * from the given InputStream input argument before returning.
	 * @param src The input stream whose character stream will be used.
	 */
	public CSVDecoder(InputStream src){
		this();
		// No charset is given, so bytes are decoded with the platform default charset.
		this.m_Reader = new InputStreamReader(src);
	}

	/**
	 * Returns an instance of the class after initialising the data members to their 
	 * default values and sets the underlying character stream to the Reader constructed 
	 * from the given InputStream input argument before returning.
	 * @param src The input stream whose character stream will be used.
	 * @param encoding The charset name used for decoding bytes into characters.
	 * @throws UnsupportedEncodingException If the specified charset name is invalid or not supported.
	 */
	public CSVDecoder(InputStream src, String encoding) throws UnsupportedEncodingException{
		this();
		this.m_Reader = new InputStreamReader(src, encoding);
	}
	
	/**
	 * Returns an instance of the class after initialising the data members to their 
	 * default values and after setting the stream reader underlying the instance.
	 * @param src The reader to be used for fetching input.
	 * @see Reader 
	 */
	public CSVDecoder(Reader src){
		this();
		m_Reader = src;
	}
	
	/**
	 * Closes this CSVDecoder and the underlying input reader.
	 * @throws IOException In case the input reader was not closed properly.
	 */
	public void close() throws IOException{
		// This also closes the Reader or InputStream that was passed to a constructor.
		this.m_Reader.close();
	}
	
	/**
	 * Provides the 0-based row index of the current field or the next field if the desired 
	 * field is not yet fetched.
	 * @return Current or next row index.
	 */
	public long getRowIndex(){
		return m_iRowIndex;
	}
	
	/**
	 * Provides the 0-based column index of the current field or the next field if the desired 
	 * field is not yet fetched.
	 * @return Current or next column index.
	 */
	public long getColIndex(){
		return m_iColIndex;
	}
	
	/**
	 * Returns the next field's string in the input reader. It expects to read one row completely
	 * from the reader per invocation. If an incomplete row is found, then for the last field of the
	 * row retrieval goes as per normal processing. Thereafter, when the next invocation is made, 
	 * a null value is returned, indicating the end of the stream.
	 * @return The next field's string that is decoded form CSV.
	 * @throws IOException In case it encounters an error while reading from the input reader.
	 */
	public String getNextField() throws IOException{
		StringBuilder sbField = new StringBuilder();    // Used for preparing the field's string. 
		
		// State flags for correctly identifying the the end of the field and thereby decoding the CSV.
		boolean fieldBuilt = false, properQuoteStarted = false, escapingQuoteOccurred = false, 
		    characterRead = false, CROccurred = false;
		
		// If the input ended, then a null is returned.
		if(m_bStreamEnded == true)
			return null;
		
		// m_cCurrentChar keeps the last character of the previous call. The end-of-input check
		// uses it to tell a trailing comma from a row end.
		while(!fieldBuilt){
			// If the character buffer has unread characters.
			if(m_CharBuffer.remaining() > 0){
				m_cCurrentChar = m_CharBuffer.get();
				characterRead = true;
				
				// A quote followed by anything other than another quote closes the quoted text.
				if(properQuoteStarted == true && escapingQuoteOccurred == true && m_cCurrentChar != '"'){
					// The character that closed the quote still falls through to the switch, so a
					// comma or line break right after it ends the field. Example: "45""6", gives
					// 45"6.
					properQuoteStarted = false;
					escapingQuoteOccurred = false;
				}
			}
			else{
				// Else fetch the next characters from the input stream into the character buffer.
				try{
					// clear() resets position to 0 and limit to capacity. read() fills from there,
					// and the flip below exposes only what was read.
					m_CharBuffer.clear();   // Clear the buffer before next read.
					if(this.m_Reader.read(m_CharBuffer) == -1){
						m_bStreamEnded = true;
						// If no character was read yet and the last character was not a field delimiting 
						// comma (i.e., the last character was not a field end ',') then we return null.
						// This condition occurs when the stream ends with a row delimiter.
						if(!characterRead && m_cCurrentChar != ','){
							return null;
						}
						// End case to all other lead to the end of the field and row. The return statement
						// after the building of the field takes care of the rest of the cases, like return 
						// a field along with a null in case the stream abruptly ends without end of
						// the last row. 
						fieldBuilt = true;
						// End of input also ends the row, so getNextRow stops, and the next call
						// returns null through m_bStreamEnded. Example: "2 cols," gives the fields
						// "2 cols" and an empty string.
						m_iColIndex = 0;
						m_iRowIndex++;
					}
					// After -1 nothing was read, so the flipped buffer is empty and fieldBuilt
					// ends the loop.
					m_CharBuffer.flip();    // Flip the buffer before next read.
					
					// Looping back to the beginning assures that the following instructions are executed 
					// only if there is at least one character in the buffer.
					continue;
					
				}catch (IOException ex) {
					g_log.error("Error occurred while reading CSV from input reader. Instance state will be logged after this.");
					logState(Level.ERROR);
					throw ex;
				}
				
				
			}
			
			// A \r outside a field enclosure that is not followed by \n ends the row.
			if(CROccurred == true && m_cCurrentChar != '\n'){
				fieldBuilt = true;
				m_iColIndex = 0;
				m_iRowIndex++;
				
				// Step the buffer back so that the character after the \r is read again for the next field.
				m_CharBuffer.position(m_CharBuffer.position() - 1);
				
				// Example: "3 rows\n\r\r\n" decodes to three rows: "3 rows", an empty row ended by
				// the lone \r, and an empty row ended by \r\n.
				return sbField.toString();
			}
			
			switch(m_cCurrentChar){
				
			    case 10: // The character code for new line is read. 
			    	
			    	// If processing text within double quotes.
			    	if(properQuoteStarted == true){
			    		// Append it to the field as a part of the text.
			    		sbField.appendCodePoint(m_cCurrentChar);
			    	}
			    	else{
				    	fieldBuilt = true;
				    	m_iColIndex = 0;
				    	m_iRowIndex++;
			    	}
			    	
			    	break;
			    	
			    case 13: // The character code for carriage return is read.
			    	
			    	// If processing text within double quotes.
			    	if(properQuoteStarted == true){
			    		// Append it to the field as a part of the text.
			    		sbField.appendCodePoint(m_cCurrentChar);
			    	}
			    	else{
				    	// The row end is decided by the next character. A \n is handled as part of
				    	// \r\n, any other character ends the row, and end of input ends it too, so
				    	// "1 col\r" is one row.
				    	CROccurred = true;					
			    	}
			    	break;
			    	
			    case 34: // The character code for double quotes is read.
			    	
			    	// If the character that was read was the first character of the field
			    	if(sbField.length() == 0 && properQuoteStarted == false){
			    		properQuoteStarted = true;                // Set the proper starting quote flag.
			    	}
			    	else{
			    		// If processing text within a proper quote.
			    		if(properQuoteStarted == true){
			    			// If the second of the two consecutive quotes has occurred
			    			if(escapingQuoteOccurred == true){
			    				sbField.appendCodePoint(m_cCurrentChar);
			    				escapingQuoteOccurred = false;			// Reset the flag.
			    			}
			    			else{
			    				// The first quote of a pair only sets the flag. The next character
			    				// decides whether it was an escape or the closing quote.
			    				escapingQuoteOccurred = true;
			    			}
				    	}
			    		else{
			    			sbField.appendCodePoint(m_cCurrentChar);
			    		}
			    	}
			    	break;
			    	
			    case 44: // The character code for field delimiting comma is read.
			    	
			    	// If processing text within a proper quote.
			    	if(properQuoteStarted == true){
			    		// Append it to the field as a part of the text.
			    		sbField.appendCodePoint(m_cCurrentChar);
			    	}
			    	else{
					    fieldBuilt = true;
			    		// The row index is unchanged, so getNextRow keeps collecting fields of
			    		// this row.
			    		m_iColIndex++;
			    	}
			    	
			    	break;
			    	
			    default: 
			    	
			    	sbField.appendCodePoint(m_cCurrentChar); // Append any other character to the field.
			}
			
		}
		
		return sbField.toString();
	}
	
	/**
	 * Returns the next row of the input reader as an ArrayList.
	 * @return The next decoded row in an ArrayList
	 * @throws IOException In case it encounters an error while reading from the input reader
	 */
	public ArrayList<String> getNextRow() throws IOException{
		ArrayList<String> alRow = new ArrayList<String>();

		// The row is complete once getNextField moves m_iRowIndex, which happens at a line break
		// or at end of input.
		long curRow = m_iRowIndex;
		while(curRow == m_iRowIndex){
			// keep adding to the new ArrayList<String> until the fields of the current row end.
			String nextField = getNextField();
			if(nextField == null){
				break;
			}
			alRow.add(nextField);
		}
	
		// An empty list comes back only at end of input. A blank line yields a list holding one
		// empty string.
		return alRow;
	}

	/**
	 * Logs the indexes and buffer content before an IOException is rethrown.
	 */
	private void logState(Level level) {
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder("Current Row: ").append(this.m_iRowIndex).toString());
		sb.append(new StringBuilder("Current Column: ").append(this.m_iColIndex).toString());
		sb.append(new StringBuilder("Character Buffer Position: ").append(this.m_CharBuffer.position()).toString());
		sb.append("Character Buffer Content:\n");
		this.m_CharBuffer.mark();
		this.m_CharBuffer.position(0);
		sb.append(this.m_CharBuffer);
		this.m_CharBuffer.reset();
		g_log.log(level, sb.toString());
	}
	
	public static void main(String args[]) throws Exception{
		// Test case 1.
		String sCSV = "\"abc\",123,\"45\"\"6\",def\r\n";
		
		// Test case 2.
		sCSV += "hel\"lo\" dear,he\"l\"\"lo\" there,\"\",\"3\",\"\",\"\",\"hel\"\"lo\" there\" \"\"dude";
		
		// Expected output: abc,123,45"6,def, then hel"lo" dear,he"l""lo" there,,3,,,hel"lo there"
		// ""dude.
		CSVDecoder csvDecoder = new CSVDecoder(new StringReader(sCSV));
		try{
			for(ArrayList<String> alCSV = csvDecoder.getNextRow(); alCSV.size() != 0; alCSV = csvDecoder.getNextRow()){
				printArrayList(alCSV);
			}
		}finally{
			csvDecoder.close();
		}
		
		System.out.println();
		
		// Test case 3.
		sCSV = "2 cols,";
		
		// Creating a CSVDecoder for StringReader rather than CSVDecoder for InputStream is done here as
		// StringReader normally works directly on strings. A CSVDecoder can also be created for a 
		// ByteArrayInputStream.
		csvDecoder = new CSVDecoder(new StringReader(sCSV));
		try{
			for(ArrayList<String> alCSV = csvDecoder.getNextRow(); alCSV.size() != 0; alCSV = csvDecoder.getNextRow()){
				printArrayList(alCSV);
			}
		}finally{
			csvDecoder.close();
		}


		System.out.println();
		
		// Test case 4.
		sCSV = "1 col";
		
		csvDecoder = new CSVDecoder(new StringReader(sCSV));
		try{
			for(ArrayList<String> alCSV = csvDecoder.getNextRow(); alCSV.size() != 0; alCSV = csvDecoder.getNextRow()){
				printArrayList(alCSV);
			}
		}finally{
			csvDecoder.close();
		}
		
		System.out.println();
		
		// Test case 5.
		sCSV = "1 col\r";
		
		csvDecoder = new CSVDecoder(new StringReader(sCSV));
		try{
			for(ArrayList<String> alCSV = csvDecoder.getNextRow(); alCSV.size() != 0; alCSV = csvDecoder.getNextRow()){
				printArrayList(alCSV);
			}
		}finally{
			csvDecoder.close();
		}
				
		System.out.println();
		
		// Test case 6.
		sCSV = "3 rows\n\r\r\n";
		
		csvDecoder = new CSVDecoder(new StringReader(sCSV));
		try{
			for(ArrayList<String> alCSV = csvDecoder.getNextRow(); alCSV.size() != 0; alCSV = csvDecoder.getNextRow()){
				printArrayList(alCSV);
			}
		}finally{
			csvDecoder.close();
		}
		
		System.out.println();
		
		// Test case 7.
		sCSV = "1 col\n";
		
		csvDecoder = new CSVDecoder(new StringReader(sCSV));
		try{
			for(ArrayList<String> alCSV = csvDecoder.getNextRow(); alCSV.size() != 0; alCSV = csvDecoder.getNextRow()){
				printArrayList(alCSV);
			}
		}finally{
			csvDecoder.close();
		}
		
	}

	/**
	 * Fields are joined by commas without quoting, so this output is not re-encoded CSV.
	 */
	private static void printArrayList(ArrayList<String> alData) {
		for(int i = 0; i < alData.size(); i++){
			System.out.print(alData.get(i));
			
			if(i < alData.size()-1)
				System.out.print(',');
		}
		
		System.out.print('\n');
	}

}
