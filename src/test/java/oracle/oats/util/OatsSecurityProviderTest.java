/*
 * Checks that OatsSecurityProvider registers a named provider with the JDK's global Security list.
 * initAppend must add no second copy when the provider is already there. After a removal,
 * initAppend must put it back neither first nor last. setOddParity must change only the parity bit
 * of each DES key byte.
 */
package oracle.oats.util;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Provider;
import java.security.Security;

import javax.crypto.spec.DESKeySpec;

import org.junit.jupiter.api.Test;

class OatsSecurityProviderTest {

	@Test
	void registersProviderAndSetsOddParity() throws Exception {
		try {
			OatsSecurityProvider.init();
			int count = Security.getProviders().length;
			assertNotNull(Security.getProvider("JsafeJCE"));
			OatsSecurityProvider.initAppend();
			// An unchanged provider count shows that initAppend skips an already registered
			// provider.
			assertEquals(count, Security.getProviders().length);

			Security.removeProvider("JsafeJCE");
			OatsSecurityProvider.initAppend();
			Provider[] providers = Security.getProviders();
			assertNotNull(Security.getProvider("JsafeJCE"));
			// The provider must sit between others, neither at the front nor at the end of the
			// list.
			assertNotEquals("JsafeJCE", providers[0].getName());
			assertNotEquals("JsafeJCE", providers[providers.length - 1].getName());
		} finally {
			// Security providers are JVM-wide, so removing the provider in finally keeps it from
			// affecting later tests.
			Security.removeProvider("JsafeJCE");
		}

		byte[] key = { 0x52, 0x3F, 0x78, (byte) 0xE7, (byte) 0xCE, 0x70, 0x2E, (byte) 0xAE };
		byte[] adjusted = OatsSecurityProvider.setOddParity(key);
		assertTrue(DESKeySpec.isParityAdjusted(adjusted, 0));
		for (int i = 0; i < key.length; i++) {
			// Masking with 0xFE ignores the low (DES parity) bit, so only that bit may differ
			// between input and output.
			assertEquals(key[i] & 0xFE, adjusted[i] & 0xFE);
		}
	}
}
