// Stand-in for oracle.security.crypto.util.CryptoUtils from Oracle's crypto library (not available here).
package oracle.security.crypto.util;

import oracle.security.crypto.core.SymmetricKey;

public class CryptoUtils {

	/**
	 * Sets the lowest bit of every key byte so that the byte has odd
	 * (parity 1) or even (parity 0) parity, as DES keys require.
	 */
	public static void setKeyParity(SymmetricKey key, int parity) {
		byte[] bytes = key.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			int high = bytes[i] & 0xFE;
			bytes[i] = (byte) (high | ((Integer.bitCount(high) + parity) & 1));
		}
	}
}
