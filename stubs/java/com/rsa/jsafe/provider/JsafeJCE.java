// Stand-in for com.rsa.jsafe.provider.JsafeJCE, RSA's BSAFE Crypto-J JCE provider (not available here).
package com.rsa.jsafe.provider;

import java.security.Provider;

/**
 * A JCE provider named "JsafeJCE"; it adds no algorithms of its own, so the
 * JDK's providers serve every request.
 */
public class JsafeJCE extends Provider {

	private static final long serialVersionUID = 1L;

	public JsafeJCE() {
		super("JsafeJCE", "1.0", "Stand-in for the RSA JsafeJCE provider");
	}
}
