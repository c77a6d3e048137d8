package oracle.oats.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility Class for compression and decompression
 */
public class GzipUtil {

	/**
	 * To identify that the data is GZIP data.
	 * @param data 
	 * 
	 * @return true if the data is GZIP data.
	 */
	public static boolean identifyGZIPData(byte[] data) {

		// Check for null
		if ((data == null) || (data.length < 2)) {
			return false;
		}

		// We check the first 2 bytes.
		// By definition, the first byte is 31, and the second is 139
		if ((data[0] != 31) || (data[1] != -117)) {
			// Java bytes are signed, so the magic byte 139 is compared as -117 (139 - 256).
			return false;
		}

		return true;
	}

	/**
	 * To uncompress the GZIPed data.
	 * 
	 * @param compressedData
	 * @return uncompressed data
	 * @throws Exception
	 */
	public static byte[] uncompressGZIPData(byte[] compressedData) throws Exception {

		// The constructor reads and checks the gzip header at once, so input that is not gzip
		// fails here with an exception.
		GZIPInputStream gzipInput = new GZIPInputStream(new ByteArrayInputStream(compressedData));

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte buffer[] = new byte[512];
		int len = 0; // length of the real data extracted from the gzipinputstream

		try {
			// Only the first len bytes of the 512-byte buffer are valid on each pass; -1 marks the
			// end of the data.
			while ((len = gzipInput.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (EOFException e) {
			// A premature end of the stream ends the read; the data read so far is kept.
		}

		gzipInput.close();

		out.flush();

		byte[] ret = out.toByteArray();

		out.close();

		return ret;
	}

	/**
	 * To compress data using the GZIP algorithm.
	 * 
	 * @param data
	 * @return GZIP data
	 * @throws Exception
	 */
	public static byte[] compressData(byte[] data) throws Exception {

		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutput = new GZIPOutputStream(bs);

		gzipOutput.write(data);

		// Closing finishes the stream and writes the gzip trailer; bytes taken from bs before this
		// would be incomplete.
		gzipOutput.close();

		bs.flush();

		byte[] ret = bs.toByteArray();

		bs.close();

		return ret;
	}
}
