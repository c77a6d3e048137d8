package oracle.oats.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import oracle.oats.util.Base64;

/**
 * Password hashing and Base64 helpers. A salted hash is the Base64 text of
 * the salt followed by the SHA-256 digest of the salt and the password.
 */
public class PasswordUtils {

	private static final String HASH_ALGORITHM = "SHA-256"; //$NON-NLS-1$
	private static final int HASH_LENGTH = 32;
	private static final int SALT_LENGTH = 16;

	/**
	 * Hashes a password without salt, so the same password always gives the same hash.
	 * @return BASE64 encoded hash
	 */
	public static String hashPasswordSaltless(String password) throws NoSuchAlgorithmException {
		return hashPassword(password, new byte[0]);
	}

	/**
	 * Hashes a password with a new random salt.
	 * @return BASE64 encoded salt and hash
	 */
	public static String hashPassword(String password) throws NoSuchAlgorithmException {
		byte[] salt = new byte[SALT_LENGTH];
		new SecureRandom().nextBytes(salt);
		return hashPassword(password, salt);
	}

	/**
	 * Hashes a password with the given salt.
	 * @return BASE64 encoded salt and hash
	 */
	public static String hashPassword(String password, byte[] salt) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
		digest.update(salt);
		byte[] hash = digest.digest(password.getBytes(StandardCharsets.UTF_8));
		byte[] result = new byte[salt.length + hash.length];
		System.arraycopy(salt, 0, result, 0, salt.length);
		System.arraycopy(hash, 0, result, salt.length, hash.length);
		return encodeBase64(result);
	}

	/**
	 * Returns the salt held in a decoded salted hash.
	 */
	public static byte[] getSaltFromHash(byte[] hash) {
		byte[] salt = new byte[Math.max(hash.length - HASH_LENGTH, 0)];
		System.arraycopy(hash, 0, salt, 0, salt.length);
		return salt;
	}

	public static byte[] decodeBase64(String data) {
		return Base64.decode(data);
	}

	public static String encodeBase64(byte[] data) {
		return new String(Base64.encode(data));
	}
}
