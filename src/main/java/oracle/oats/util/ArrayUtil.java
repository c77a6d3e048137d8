/*
 * Array helpers: a truncating byte copy, byte concatenation, growing an array by one element of a
 * given component type, and reading an InputStream to its end into an exactly sized array.
 */
package oracle.oats.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class ArrayUtil {
	public static byte[] getSomeBytes(final byte[] bytesIn,
			final int maxBytesToGet) {
		if (bytesIn == null)
			return null;
		int maxLen = maxBytesToGet;
		// A negative limit, or one past the array's length, copies the whole array. With 10 bytes,
		// a limit of 4 gives 4 bytes and a limit of -1 gives 10.
		if (bytesIn.length < maxBytesToGet || maxBytesToGet < 0) {
			maxLen = bytesIn.length;
		}
		final byte[] bytesTrimmed = new byte[maxLen];
		System.arraycopy(bytesIn, 0, bytesTrimmed, 0, maxLen);
		return bytesTrimmed;
	}

	public static byte[] mergeByteArrays(final byte[] bytes1,
			final byte[] bytes2) {
		// When one side is null, the other array itself is returned, not a copy.
		if (bytes1 == null)
			return bytes2;
		if (bytes2 == null)
			return bytes1;
		final byte[] merged = new byte[bytes1.length + bytes2.length];
		System.arraycopy(bytes1, 0, merged, 0, bytes1.length);
		System.arraycopy(bytes2, 0, merged, bytes1.length, bytes2.length);
		return merged;
	}

	public static Object[] appendArray(Object[] original, Object item,
			Class cls) {
		if (original != null) {
			// Array.newInstance creates an array of cls at runtime, so callers can cast the result
			// to their own array type. The item must be assignable to cls or the store throws
			// ArrayStoreException.
			Object[] temp = (Object[]) Array.newInstance(cls,
					original.length + 1);
			for (int i = 0; i < original.length; i++) {
				temp[i] = original[i];
			}
			temp[temp.length - 1] = item;
			original = temp;
		} else {
			original = (Object[]) Array.newInstance(cls, 1);
			original[0] = item;
		}
		return original;
	}

	public static byte[] readUntilEOF(InputStream in) throws IOException {
		return readUntilEOF(in, -1);

	}

	public static byte[] readUntilEOF(InputStream in, int buffersize)
			throws IOException {
		// A value of -1 selects the 1024-byte default.
		if (buffersize == -1) {
			buffersize = 1024;
		}
		byte[] buffer = new byte[buffersize];
		int currentlength = 0;
		int currentread = 0;
		while ((currentread = in.read(buffer, currentlength, buffersize
				- currentlength)) != -1) {
			currentlength += currentread;
			// A full buffer is doubled so the next read has room; for example, 1024 bytes read
			// grows it to 2048.
			if (currentlength == buffersize) {
				// resize buffer
				byte[] temp = new byte[2 * buffersize];
				System.arraycopy(buffer, 0, temp, 0, buffersize);
				buffersize = 2 * buffersize;
				buffer = temp;
			}
		}
		// Trim the byte array to the correct size

		if (currentlength != buffer.length) {
			byte[] temp = new byte[currentlength];
			System.arraycopy(buffer, 0, temp, 0, currentlength);
			buffer = temp;
		}
		return buffer;

	}
}
