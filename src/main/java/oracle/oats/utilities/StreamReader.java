package oracle.oats.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Independent thread that collects the output of a process.
 */
public class StreamReader extends Thread {
	private InputStream is;
	private StringWriter sw;

	public StreamReader(InputStream is) {
		this.is = is;
		sw = new StringWriter();
	}

	/**
	 * Copies characters until end of stream; a read error ends collection and keeps what was read
	 * so far.
	 */
	public void run() {
		try {
			int c;
			// Decodes with the platform default charset.
			Reader reader = new InputStreamReader(is);
			while ((c = reader.read()) != -1)
				sw.write(c);
		} catch (IOException e) {
		}
	}

	/**
	 * @return the output collected so far
	 */
	public String getResult() {
		return sw.toString();
	}
}
