package oracle.oats.utilities;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based encryption: the AES key is derived from the password and the
 * salt with PBKDF2WithHmacSHA1, the data is encrypted with AES/CBC/PKCS5Padding
 * and the random IV is put before the encrypted bytes.
 */
public class PBECrypt {

	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 128;
	private static final int IV_LENGTH = 16;

	public static byte[] encrypt(String password, byte[] salt, byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(data);
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	/**
	 * @throws GeneralSecurityException if the password or salt is wrong or the data is damaged
	 */
	public static byte[] decrypt(byte[] encrypted, String password, byte[] salt) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(encrypted, 0, iv, 0, IV_LENGTH);
		return getCipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
	}

	private static Cipher getCipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
