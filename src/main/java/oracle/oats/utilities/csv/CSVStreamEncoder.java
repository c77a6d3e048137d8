package oracle.oats.utilities.csv;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

/**
 * Writes one CSV row per encode call, in the same format as CSVEncoder, except that every row, the
 * last included, ends with \r\n. Example: {a, b"c} gives "a","b""c"\r\n.
 */
public class CSVStreamEncoder{
	
	private Writer m_writer;
	/**
	 * True when the caller supplied the writer, which close then leaves open.
	 */
	private boolean m_overrideCloseWriter = false;
	
	/**
	 * <p>Creates stream based CSV encoder that wraps the supplied OutputStream into a Writer.</p>
	 * <p><b>Note:</b> <code>{@link #close()}</code> method closes the wrapped writer.</p>
	 * @param os the {@link OutputStream} that will be wrapped into a {@link Writer}.
	 */
	public CSVStreamEncoder(OutputStream os){
		// No charset is given, so the platform default is used.
		m_writer = new OutputStreamWriter(os);
		m_overrideCloseWriter = false;
	}
	
	/**
	 * <p>Creates stream based CSV encoder that wraps the supplied OutputStream into a Writer.</p> 
	 * <p><b>Note:</b> <code>{@link #close()}</code> method closes the wrapped writer.</p>
	 * @param os the {@link OutputStream} that will be wrapped into a {@link Writer}.
	 * @param charsetName the name of a supported {@link java.nio.charset.Charset charset}.
	 */
	public CSVStreamEncoder(OutputStream os, String charsetName) throws UnsupportedEncodingException{
		m_writer = new OutputStreamWriter(os, charsetName);
		m_overrideCloseWriter = false;
	}
	
	/**
	 * <p>Creates stream based CSV encoder that writes to the supplied Writer.</p>
	 * <p><b>Note:</b> <code>{@link #close()}</code> method does not close the supplied writer.</p>
	 * @param writer the {@link Writer}. {@link OutputStreamWriter} is a good choice.
	 */
	public CSVStreamEncoder(Writer writer) throws UnsupportedEncodingException{
		m_writer = writer;
		m_overrideCloseWriter = true;
	}
	
	/**
	 * 
	 * @param data the data to be written into CSV.
	 * @throws IOException it will be thrown in the eventuality of error writing to the underlying 
	 * Writer.
	 */
	public void encode(String[] data) throws IOException{
		// An empty array writes nothing, not even a row delimiter. A null element throws
		// NullPointerException in encodeAndWrite.
		for(int i = 0; i < data.length; i++){
			// Write the opening field enclosing character.
			m_writer.write(CSVSpecialCharacters.FIELD_ENCLOSER);
			encodeAndWrite(data[i], m_writer);
			// Write the closing field enclosing character.
			m_writer.write(CSVSpecialCharacters.FIELD_ENCLOSER);
			if(i == data.length - 1){
				m_writer.write(CSVSpecialCharacters.ROW_DELIMITER);
			}
			else{
				m_writer.write(CSVSpecialCharacters.FIELD_DELIMITER);
			}
		}
		// Flushed after every row, so written rows reach the output before close.
		m_writer.flush();
	}
	
	/**
	 * 
	 * @param lData the rows of data to be written into CSV.
	 * @throws IOException it will be thrown in the eventuality of error writing to the underlying 
	 * Writer.
	 */
	public void encode(List<String[]> lData) throws IOException{
		// Rows may differ in length, and each row is flushed separately.
		for(String[] data : lData){
			encode(data);
		}
	}
	
	/**
	 * <p>Closes the wrapped {@link Writer}, unless the writer was supplied by the caller.</p>
	 * @throws IOException this method will throw an IOException if it is unable to close the wrapped Writer for any
	 * underlying reason.
	 */
	public void close() throws IOException{
		// A writer supplied by the caller is left open.
		if(this.m_overrideCloseWriter != true){
			m_writer.close();
		}
	}
	
	private static void encodeAndWrite(String field, Writer writer) throws IOException{
		// Each quote becomes two quotes; all other characters are written unchanged.
		field = field.replace("\"", new String(CSVSpecialCharacters.DOUBLEQUOTE_ESCAPER) + "\"");
		writer.write(field);
	}
	
	private static class CSVSpecialCharacters{
		/**
		 * The character(s) used for delimiting fields.
		 */
		public static final char[] FIELD_DELIMITER = new char[]{','};
		
		/**
		 * The character(s) used for delimiting rows.
		 */
		public static final char[] ROW_DELIMITER = new char[]{'\r', '\n'};
	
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
