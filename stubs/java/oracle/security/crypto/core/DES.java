// Stand-in for oracle.security.crypto.core.DES from Oracle's crypto library (not available here).
package oracle.security.crypto.core;

/**
 * The DES cipher; only its algorithm identifier is used.
 */
public class DES {

	public String getAlgID() {
		return "DES";
	}
}
