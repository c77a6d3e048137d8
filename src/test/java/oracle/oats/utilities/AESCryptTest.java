/*
 * Round-trips non-ASCII text through AESCrypt with an explicit 16-byte key and IV, and with its
 * default key.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AESCryptTest {

	@Test
	void roundTripsWithGivenAndDefaultKey() throws Exception {
		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		byte[] iv = "fedcba9876543210".getBytes("UTF-8");
		String enc = AESCrypt.encrypt("pässword", key, iv);
		assertNotEquals("pässword", enc);
		assertEquals("pässword", AESCrypt.decrypt(enc, key, iv));
		// a stored value whose Base64 padding was cut off still decrypts
		assertEquals("pässword", AESCrypt.decrypt(enc.replace("=", ""), key, iv, "UTF-8"));
		// The key differs only in its last byte, and decrypt must throw rather than return text.
		assertThrows(Exception.class, () -> AESCrypt.decrypt(enc, "0123456789abcdeX".getBytes("UTF-8"), iv));

		String def = AESCrypt.encrypt("secret");
		assertEquals("secret", AESCrypt.decrypt(def));
	}
}
