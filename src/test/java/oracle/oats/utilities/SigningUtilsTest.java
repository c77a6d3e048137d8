/*
 * Builds a MacKey from a token of a minimal authenticator and signs a payload with it.
 * macVerifyPayload with the same authenticator must return the original bytes, and null once one
 * bit of the signed data flips. getFileDigest must equal the Base64 text of the file's SHA-256
 * digest.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;

import oracle.oats.utilities.SigningUtils.MacKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SigningUtilsTest {

	/** An authenticator as a caller gives it: one user with a password hash. */
	static class Authenticator extends AbstractHostAuthenticator {
		/**
		 * One TokenBase backs every getToken overload, so all tokens come from the same user and
		 * password hash.
		 */
		private final TokenBase m_token = new TokenBase("agent", "pwhash");

		public String getToken(String address, int port, byte[] salt) {
			return m_token.getToken(salt);
		}

		public String getToken(String address, int port) {
			return m_token.getToken();
		}

		public String getToken(String address) {
			return m_token.getToken();
		}

		/**
		 * This method throws, so the test passes only if verification works without it.
		 */
		public boolean isValidToken(String token, int port, String address, String process) {
			throw new UnsupportedOperationException();
		}
	}

	@Test
	void signsVerifiesAndDigests(@TempDir Path dir) throws Exception {
		Authenticator auth = new Authenticator();
		MacKey key = new MacKey(auth.getToken("localhost", 8080), "localhost", 8080);
		byte[] payload = "run script".getBytes();
		byte[] signed = SigningUtils.macSignPayload(key, payload);
		assertArrayEquals(payload, SigningUtils.macVerifyPayload(signed, auth));
		// Flipping the low bit of the last byte breaks the check, and verification returns null
		// rather than throwing.
		signed[signed.length - 1] ^= 1;
		assertNull(SigningUtils.macVerifyPayload(signed, auth));

		File file = dir.resolve("agent.jar").toFile();
		Files.write(file.toPath(), payload);
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(payload)),
				SigningUtils.getFileDigest(file));
	}
}
