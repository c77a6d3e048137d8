package oracle.oats.util;

import oracle.security.crypto.core.DES;
import oracle.security.crypto.core.SymmetricKey;
import oracle.security.crypto.util.CryptoUtils;

public class OatsSecurityProvider {
	/**
	 * Registers the JsafeJCE provider if it is not installed yet.
	 */
	public static void init() {
		if (java.security.Security.getProvider("JsafeJCE")==null) {
			java.security.Security.addProvider (new com.rsa.jsafe.provider.JsafeJCE());
		}
	}
	
	/**
	 * Inserts the JsafeJCE provider just before the last provider in the
	 * JRE's provider list, if it is not installed yet.
	 */
	public static void initAppend() {
		if (java.security.Security.getProvider("JsafeJCE")==null) {
			int provLen = java.security.Security.getProviders().length;
			java.security.Security.insertProviderAt(new com.rsa.jsafe.provider.JsafeJCE(), provLen);
		}
	}

	public static byte[] setOddParity(byte[] byteValue)
    {
		SymmetricKey key = new SymmetricKey(byteValue, (new DES()).getAlgID());
		CryptoUtils.setKeyParity(key, 1);
		return key.getBytes();
    }
}
