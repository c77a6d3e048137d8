package oracle.oats.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;

import oracle.oats.exception.FileCopyException;

/**
 * File and stream helpers.
 */
public class FileUtility {

	/**
	 * Creates the file at the given path, and its missing parent folders.
	 * 
	 * @param path the path of the file
	 * @param overwrite whether an existing file is replaced by an empty one
	 * @return the created file
	 * @throws IOException if the file exists and overwrite is false, or it cannot be created
	 */
	public static File createDestinationFile(String path, boolean overwrite) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			if (!overwrite) {
				throw new IOException("File already exists: " + file.getAbsolutePath());
			}
			Files.delete(file.toPath());
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create folder: " + parent.getAbsolutePath());
		}
		if (!file.createNewFile()) {
			throw new IOException("Cannot create file: " + file.getAbsolutePath());
		}
		return file;
	}

	public static byte[] readBytesFromFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Copies bytes from the source channel into the file channel, starting at the given
	 * position of the file, until the source ends or count bytes are copied. The source
	 * is left open.
	 * 
	 * @return the number of bytes copied
	 */
	public static long transferFrom(ReadableByteChannel src, FileChannel dst, long position, long count) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(32 * 1024);
		long total = 0;
		while (total < count) {
			buffer.clear();
			buffer.limit((int) Math.min(buffer.capacity(), count - total));
			if (src.read(buffer) < 0) {
				break;
			}
			buffer.flip();
			while (buffer.hasRemaining()) {
				total += dst.write(buffer, position + total);
			}
		}
		return total;
	}

	/**
	 * Writes the stream into the destination file, creating its missing parent folders;
	 * the stream is closed once copied.
	 * 
	 * @throws FileCopyException if the file exists and overwrite is false, or the copy fails
	 */
	public static void copyFile(InputStream in, File dest, boolean overwrite) throws FileCopyException {
		try {
			OutputStream out = new FileOutputStream(createDestinationFile(dest.getPath(), overwrite));
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new FileCopyException("Failed to copy to file " + dest.getAbsolutePath(), e);
		}
	}

	/**
	 * Copies the input stream to the output stream, then closes the input stream.
	 * The output stream is left open.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[32 * 1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			in.close();
		}
	}
}
