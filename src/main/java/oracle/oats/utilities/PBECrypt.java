package oracle.oats.utilities;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based encryption: the AES key is derived from the password and the
 * salt with PBKDF2WithHmacSHA1, the data is encrypted with AES/CBC/PKCS5Padding
 * and the random IV and a check value of the derived key are put before the
 * encrypted bytes, so that a wrong password is always refused.
 */
public class PBECrypt {

	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 128;
	private static final int IV_LENGTH = 16;
	private static final int CHECK_LENGTH = 16;

	public static byte[] encrypt(String password, byte[] salt, byte[] data) throws GeneralSecurityException {
		byte[] result = new byte[IV_LENGTH + CHECK_LENGTH];
		new SecureRandom().nextBytes(result);
		byte[] key = deriveKey(password, salt);
		System.arraycopy(key, KEY_BITS / 8, result, IV_LENGTH, CHECK_LENGTH);
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key, result).doFinal(data);
		result = Arrays.copyOf(result, IV_LENGTH + CHECK_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH + CHECK_LENGTH, encrypted.length);
		return result;
	}

	/**
	 * @throws GeneralSecurityException if the password or salt is wrong or the data is damaged
	 */
	public static byte[] decrypt(byte[] encrypted, String password, byte[] salt) throws GeneralSecurityException {
		byte[] key = deriveKey(password, salt);
		if (!MessageDigest.isEqual(Arrays.copyOfRange(key, KEY_BITS / 8, KEY_BITS / 8 + CHECK_LENGTH),
				Arrays.copyOfRange(encrypted, IV_LENGTH, IV_LENGTH + CHECK_LENGTH))) {
			throw new BadPaddingException("Wrong password or salt");
		}
		int offset = IV_LENGTH + CHECK_LENGTH;
		return getCipher(Cipher.DECRYPT_MODE, key, encrypted).doFinal(encrypted, offset, encrypted.length - offset);
	}

	/** The AES key followed by its check value. */
	private static byte[] deriveKey(String password, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS + CHECK_LENGTH * 8);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}

	private static Cipher getCipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, 0, KEY_BITS / 8, "AES"), new IvParameterSpec(iv, 0, IV_LENGTH));
		return cipher;
	}
}
