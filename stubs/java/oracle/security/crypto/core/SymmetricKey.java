// Stand-in for oracle.security.crypto.core.SymmetricKey from Oracle's crypto library (not available here).
package oracle.security.crypto.core;

/**
 * A secret key: its bytes and the algorithm they are for.
 */
public class SymmetricKey {

	private final byte[] m_bytes;
	private final String m_algID;

	public SymmetricKey(byte[] bytes, String algID) {
		m_bytes = bytes.clone();
		m_algID = algID;
	}

	/**
	 * @return the key bytes themselves (not a copy)
	 */
	public byte[] getBytes() {
		return m_bytes;
	}
}
