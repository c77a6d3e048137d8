package oracle.oats.utilities.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes a ResultSet or a list of String arrays as CSV. Every field is enclosed in double quotes
 * with inner quotes doubled. Fields are separated by commas and rows by \r\n, with no delimiter
 * after the last row. A ResultSet source first produces a header row of column names.
 */
public class CSVEncoder{
	
	/** 
	 * An object of this class can be used for encoding CSV. It is not thread safe.
	 * Note: On an IOException or SQLException while encoding, an instance of the class logs its state.
	 */

	
	private ResultSet m_rsData;               // The RuntimeData to be encoded in CSV. Either ResultSet based  
	private ArrayList<String[]> m_alasData; // or java based.
	
	protected boolean m_bStreamEnded;       // Flag used to indicate end of CSV source input.
	protected int m_iNextCol = 0;           // 0-based column index of the column value whose reader will be fetched next.
	protected long m_iNextRow = 0;				// 0-based row index of the column value whose reader will be fetched next.
	/**
	 * Set only for a ResultSet source.
	 */
	protected int m_iColCount;              // Total column count of the resultset source.
	
	protected static Logger g_log = Logger.getLogger(CSVEncoder.class);
	
	/**
	 * Don't permit instantiation of an empty instance of this. Sets the data 
	 * members to their defaults.
	 */
	protected CSVEncoder() {
		// Initialising the data members.
		this.m_bStreamEnded = false;
	}

	/**
	 * Returns a new instance of the CSVEncoder class where the input source for encoding is 
	 * a ResultSet object.
	 * @param data The resultset data which will form the source for the CSV encoding.
	 * @throws SQLException If an SQLException occurs while working with the input resultset.
	 * Note: Normally in JDBC, the database resultset must still be open for retrieving the data
	 * from it.
	 */
	public CSVEncoder(ResultSet data) throws SQLException{
		this();
		m_rsData = data;
		// The column count is read once, and every ResultSet row is written with this many fields.
		m_iColCount = data.getMetaData().getColumnCount();
	}
	
	/**
	 * Returns a new instance of the CSVEncoder class where the input source for encoding to CSV is 
	 * a java String ArrayList.
	 * @param data The rows of fields which will form the source for the CSV encoding.
	 */
	public CSVEncoder(ArrayList<String[]> data){
		this();
		m_alasData = data;
		// An empty list ends the stream at once, so encodeTo writes nothing and returns 0.
		if(data.size() == 0)
			m_bStreamEnded = true;
	}
	
	/**
	 * If the input resultset had been used to create the CSVEncoder object, then call this
	 * method to close the resultset and its associated statement and connection.
	 * @throws SQLException In case an error occurs while closing the resultset or its 
	 * statement or connection, this exception is thrown.
	 */
	public void close() throws SQLException{
		if(this.m_rsData != null){
			// The statement and connection are fetched before anything is closed, because JDBC
			// methods on a closed ResultSet throw SQLException. Closing then runs innermost first.
			// A list source has nothing to close.
			Statement stat = m_rsData.getStatement();
			Connection conn = stat.getConnection();
			m_rsData.close();
			stat.close();
			conn.close();			
		}
	}
	
	/**
	 * Fetches all the field readers of the input, encodes them and writes the encoded
	 * data to the OutputStream.
	 * @param os The OutputStream to which the encoded data will be written.
	 * @return Total number of data rows encoded and written to the output stream.
	 * @throws IOException If an IOException occurs while the data is being written
	 * to the OutputStream.
	 * @throws SQLException The number of fields in each row must be the same.
	 * @throws UnsupportedEncodingException The specified character set is not supported.
	 */
	public long encodeTo(OutputStream os) throws IOException, SQLException, UnsupportedEncodingException{
		// No charset is given, so the platform default is used. The writer is flushed but not
		// closed, leaving os open.
		OutputStreamWriter writer = new OutputStreamWriter(os);
		return this.encodeTo(writer);
	}
	
	/**
	 * Fetches all the field readers of the input, encodes them and writes the encoded data to 
	 * the OutputStream.
	 * @param os The OutputStream to which the encoded data will be written.
	 * @param encoding The charset name to which the data will be transformed before being written
	 * to the OutputStream.
	 * @return Total number of data rows encoded and written to the output stream.
	 * @throws IOException If an IOException occurs while the data is being written
	 * to the OutputStream.
	 * @throws SQLException The number of fields in each row must be the same.
	 * @throws UnsupportedEncodingException The specified character set is not supported.
	 */
	public long encodeTo(OutputStream os, String encoding) throws IOException, SQLException, UnsupportedEncodingException{
		OutputStreamWriter writer = new OutputStreamWriter(os, encoding);
		return this.encodeTo(writer);
	}
	
	/**
	 * Fetches all the field readers of the input, encodes them and writes the encoded 
	 * data to the Writer.
	 * @param writer The Writer to which the encoded data will be written.
	 * @return Total number of data rows encoded and written to the output stream.
	 * @throws IOException If an IOException occurs while the data is being written to 
	 * the OutputStream.
	 * @throws SQLException The number of fields in each row must be the same.
	 */
	public long encodeTo(Writer writer) throws IOException, SQLException{
		try{
			// After the last field m_bStreamEnded stays true, so a second call writes nothing and
			// returns the same count.
			while(!m_bStreamEnded){
				// Write the opening field enclosing character.
				writer.write(CSVSpecialCharacters.FIELD_ENCLOSER);
				
				// Get the reader for the next field value of the ResultSet.
				Reader reader = getNextReader();
				
				// Write the encoded data.
				encodeAndTransfer(reader, writer);
				
				// Write the closing field enclosing character.
				writer.write(CSVSpecialCharacters.FIELD_ENCLOSER);
				// The delimiter follows the closing quote of every field. For the last field it is
				// the empty FILE_DELIMITER, so rows {a, b"c} and {d} give "a","b""c"\r\n"d" with
				// no final \r\n.
				writer.write(incrementIndexes());
				reader.close();
			}
			// The writer is not closed here, so this flush is what pushes buffered characters out
			// to an OutputStream.
			writer.flush();
		}catch (IOException ex) {
			g_log.error("Error occurred while writing CSV to input writer. Instance state will be logged after this.", ex);
			logState(Level.ERROR);
			throw ex;
		}
		catch (SQLException ex) {
			g_log.error("Error occurred while writing CSV to input writer. Instance state will be logged after this.", ex);
			logState(Level.ERROR);
			throw ex;
		}
		
		// For a ResultSet source the first row written holds the column names.
		return m_rsData != null ? this.m_iNextRow - 1 : this.m_iNextRow;
	}
	
	/**
	 * Returns a Reader for the next field of the data source. For a ResultSet source the first row 
	 * consists of the column names. As a precondition, it is expected that the ResultSet
	 * should be in a valid state, that is, it needs to have a next data row to fetch.
	 * @return The Reader for the next field, or null if there is no data source.
	 * @throws SQLException The resultset needs to be in a valid state for it to be read.
	 */
	protected Reader getNextReader() throws SQLException{
		// Row 0 of a ResultSet source reads column names from the metadata. Later rows read the
		// row the cursor is on, which incrementIndexes advances after each full row, so the cursor
		// must start before the first row.
		Reader reader = null;
		
		// If it is an object of the class initialized with a ResultSet as data source.
		if(m_rsData != null){
			// Check for column name.
			if(m_iNextRow == 0)
				reader = new StringReader(m_rsData.getMetaData().getColumnName(m_iNextCol + 1));
			else
				reader = getRSColumnValueReader(m_rsData, m_iNextCol + 1);
		}
		else if(m_alasData != null){
			// Field values must be non-null, since StringReader throws NullPointerException for a
			// null string.
			reader = new StringReader(m_alasData.get((int)m_iNextRow)[m_iNextCol]);
		}
		
		// Null only when neither source is set.
		return reader;
	}
	
	/**
	 * Increments the column and row index if needed and also appropriately returns the delimiter that needs 
	 * to be written before the next field's data.
	 * @return The delimiter to be written before the start of the value of the next field.
	 * @throws SQLException An SQLException may occur if an SQLException occurs when the ResultSet is 
	 * being read.
	 */
	protected char[] incrementIndexes() throws SQLException{
		char[] delimiter = null;
		
		// If it is an object of the class initialized with a ResultSet as data source.
		if(m_rsData != null){
			// When the row ends, we add a new line character and continue.
			m_iNextCol++;
			if(m_iNextCol >= m_iColCount){
				m_iNextCol = 0;
				// Row 0 is the header for a ResultSet source. With two data rows m_iNextRow ends
				// at 3 and encodeTo returns 2. An empty ResultSet writes only the header and
				// returns 0.
				m_iNextRow++;
				
				// If the whole resultset has ended then return the file delimiter.
				if(m_rsData.next()){
					delimiter = CSVSpecialCharacters.ROW_DELIMITER;					
				}
				else{
					delimiter = CSVSpecialCharacters.FILE_DELIMITER;
					m_bStreamEnded = true;
				}
			}
			else{
				// If the row has not ended, then just a comma will be added.
				delimiter = CSVSpecialCharacters.FIELD_DELIMITER;
			}			
		}
		else if(m_alasData != null){
			// When the row ends, we add a new line character and continue.
			m_iNextCol++;
			// Each list row uses its own length, so rows may differ in length. Every row needs at
			// least one element, because index 0 is read for it.
			if(m_iNextCol >= m_alasData.get((int)m_iNextRow).length){
				m_iNextCol = 0;
				m_iNextRow++;
				
				// If the whole list has ended then return the file delimiter.
				if(m_iNextRow < m_alasData.size()){
					delimiter = CSVSpecialCharacters.ROW_DELIMITER;					
				}
				else{
					delimiter = CSVSpecialCharacters.FILE_DELIMITER;
					m_bStreamEnded = true;
				}
			}
			else{
				// If the row has not ended, then just a comma will be added.
				delimiter = CSVSpecialCharacters.FIELD_DELIMITER;
			}			
		}		
		
		return delimiter;
	}

	/**
	 * Returns a character stream which represents the character form of the field represented by the columnIndex
	 * in the current row of the input ResultSet. If a non string object was present then it gets converted to one.
	 * For a null field an empty reader is returned.
	 * @param rs The ResultSet object
	 * @param columnIndex The 1 based field index of the desired field's character stream.
	 * @return A reader for the stream.
	 * @throws SQLException Note that the ResultSet must be in a valid state for this method to be called.
	 */
	private Reader getRSColumnValueReader(ResultSet rs, int columnIndex) throws SQLException{
		Reader reader = null;	
		
		// Depending upon the data type of the column create a reader for its value.
		switch(rs.getMetaData().getColumnType(columnIndex)){
			
			case Types.BIT:
			case Types.BOOLEAN:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
				String value = rs.getString(columnIndex);         // Used for returning string representation
				reader = new StringReader(value != null ? value : "");  // to avoid a NullPointerException.
				break;
			
			case Types.CHAR:
			case Types.NCHAR:
			case Types.VARCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				reader = rs.getCharacterStream(columnIndex);
				break;
				
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				InputStream binaryStream = rs.getBinaryStream(columnIndex);
				// Binary data is decoded as text with the platform default charset.
				reader = binaryStream != null ? new InputStreamReader(binaryStream) : null;
				break;
				
			case Types.DATE:
				// date is typed java.util.Date, but toString dispatches to the java.sql subclass.
				// DATE therefore prints as yyyy-mm-dd, TIME as hh:mm:ss, and TIMESTAMP as date and
				// time with fractional seconds.
				Date date = rs.getDate(columnIndex);
				if(date != null){
					reader = new StringReader(date.toString());
				}
				else{
					reader = new StringReader("");
				}
				break;
				
			case Types.TIME:
				date = rs.getTime(columnIndex);
				if(date != null){
					reader = new StringReader(date.toString());
				}
				else{
					reader = new StringReader("");
				}
				break;
				
			case Types.TIMESTAMP:
				date = rs.getTimestamp(columnIndex);
				if(date != null){
					reader = new StringReader(date.toString());
				}
				else{
					reader = new StringReader("");
				}
				break;
			
			default:
				// Other types try a character stream, then a binary stream, then getString. Each
				// step runs only when the previous getter throws SQLException.
				try{
					reader = rs.getCharacterStream(columnIndex);
				}
				catch(SQLException ex){
					try{
						InputStream stream = rs.getBinaryStream(columnIndex);
						reader = stream != null ? new InputStreamReader(stream) : null;
					}catch(SQLException e){
						String sValue = rs.getString(columnIndex);         // Used for returning string representation
						reader = new StringReader(sValue != null ? sValue : "");  // to avoid a NullPointerException.
					}
				}
				break;
		}
		
		return reader != null ? reader : new StringReader("");  // The stream getters return null for SQL NULL values.
		
	}

	/** Reads data from Reader and writes it to the writer while simultaneously encoding it.
	 * @param reader The Reader whose characters needs to be encoded and written to out.
	 * @param out The writer to which the data be written, after encoding.
	 * @return The total number of character written, after encoding the data that was present in the input Reader.
	 * @throws IOException In case an error occurs while character is read from input reader or out writer.
	 */
	private long encodeAndTransfer(Reader reader, Writer out) throws IOException{
		long totalChars = 0L;
		int ch;
		
		// While the reader still has characters, encode and write them to the writer.
		while ((ch = reader.read()) != -1) {
			// A double quote is escaped by another double quote. This is the only special character
			// mentioned in CSV specification. Following lines add that escaping character.
			if(ch == '"'){
				// Example: 45"6 is written as 45""6. Commas and line breaks are copied unchanged;
				// they need no escaping because encodeTo encloses every field in quotes.
				out.write(CSVSpecialCharacters.DOUBLEQUOTE_ESCAPER);
				totalChars++;
			}
			
			// Add the character to the output.
			out.write(ch);
			totalChars++;
		}
		
		// Counts written characters, including added escapes. encodeTo does not use the result.
		return totalChars;
	}
	
	/**
	 * Each lookup is guarded so that logging cannot throw over the exception encodeTo rethrows.
	 */
	protected void logState(Level level){
		StringBuilder sb = new StringBuilder();
		if(m_rsData != null){
			sb.append("Working on ResultSet data.");
			sb.append("\nColumn Name: ");
			try {
				sb.append(m_rsData.getMetaData().getColumnName(m_iNextCol+1));
			} catch (SQLException e) {
				sb.append("SQLException occurred while getting column name.");
			}
			
			sb.append("\nColumn Type: ");
			try {
				sb.append(m_rsData.getMetaData().getColumnType(m_iNextCol+1));
			} catch (SQLException e) {
				sb.append("SQLException occurred while getting column type.");
			}
		}
		else if(m_alasData != null){
			sb.append("Working on ArrayList<String[]> data.");
			sb.append(new StringBuilder("\nTotal Rows: ").append(m_alasData.size()).toString());
			sb.append("\nTotal columns in current row: ");
			try{
				sb.append(m_alasData.get((int)m_iNextRow).length);
			}catch(Exception e){
				sb.append("An exception occurred while getting the total columns in current row.");
			}
			
			sb.append("\nCurrent Value: ");
			try{
				sb.append(m_alasData.get((int)m_iNextRow)[m_iNextCol]);
			}catch(Exception e){
				sb.append("An exception occurred while getting the current field value.");
			}
		}
		
		sb.append(new StringBuilder("\nColumn Index (from 0): ").append(this.m_iNextCol).toString());
		sb.append(new StringBuilder("\nRow Index (from 0): ").append(m_iNextRow).toString());
		
		g_log.log(level, sb.toString());
	}
	
	/**
	 * FILE_DELIMITER is empty, so writing it adds nothing after the last field.
	 */
	protected static class CSVSpecialCharacters{
		/**
		 * The character(s) used for delimiting fields.
		 */
		public static final char[] FIELD_DELIMITER = new char[]{','};
		
		/**
		 * The character(s) used for delimiting rows.
		 */
		public static final char[] ROW_DELIMITER = new char[]{'\r', '\n'};
		
		/**
		 * The character(s) after which the current set of data has to be abandoned and the read has to stop.
		 */
		public static final char[] FILE_DELIMITER = new char[]{};
		
		/**
		 * The character(s) used as a field enclosing character.
		 */
		public static final char[] FIELD_ENCLOSER = new char[]{'"'};
		
		/**
		 * The character(s) that is used to escape the double quotes that occur within fields.
		 */
		public static final char[] DOUBLEQUOTE_ESCAPER = new char[]{'"'};
	}
	
}
