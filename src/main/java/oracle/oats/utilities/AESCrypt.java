package oracle.oats.utilities;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.oats.util.Base64;

/**
 * Class for AES Encryption and Decryption of a string.
 */
public class AESCrypt {
	private static final String DEFAULT_CHARSET = "UTF-8";
	// Placeholder; the real 16-byte key goes here.
	private static final byte defaultKey[] = new byte[16];
	private static final byte defaultIV[] = { (byte) 0xc1, (byte) 0x51,
			(byte) 0xd7, (byte) 0x80, (byte) 0xdc, (byte) 0x7b, (byte) 0xaa,
			(byte) 0x44, (byte) 0xb1, (byte) 0x8a, (byte) 0xe6, (byte) 0x0a,
			(byte) 0xaf, (byte) 0x4b, (byte) 0x18, (byte) 0xfc };

	/**
	 * Encrypts and decrypts a sample string with an explicit IV, then with the defaults, and
	 * prints both round trips.
	 */
	public static void main(String[] args) {
		try {
			String password = "password";
			String encValue1 = encrypt(password, defaultIV);
			System.out.println(password + " encrypted is " + encValue1);
			String decValue1 = decrypt(encValue1, defaultIV);
			System.out.println(encValue1 + " decrypted is " + decValue1);

			String encValue2 = encrypt(password);
			System.out.println(password + " encrypted is " + encValue2);
			String decValue2 = decrypt(encValue2);
			System.out.println(encValue2 + " decrypted is " + decValue2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AES Encryption.
	 *
	 * @param password The word needs to encrypt
	 * @param key The key is used to encrypt text. The type of the key is byte[].
	 * @param iv The iv is used with key to encrypt text. The type of the iv is byte[].
	 * @param charset The character set
	 * @return Encrypted string
	 * @throws Exception
	 */
	public static String encrypt(String password, byte[] key, byte[] iv,
			String charset) throws Exception {
		// CBC with PKCS5 padding always yields whole 16-byte blocks, at least one: 8 input bytes
		// give 16, and 16 give 32. The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init
		// throws.
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec k = new SecretKeySpec(key, "AES");
		IvParameterSpec ivs = new IvParameterSpec(iv);
		c.init(Cipher.ENCRYPT_MODE, k, ivs);
		byte[] results = null;
		// A null charset uses the platform default encoding, so decrypt must also get null to
		// rebuild the same text.
		if (charset == null) {
			results = c.doFinal(password.getBytes());
		} else {
			results = c.doFinal(password.getBytes(charset));
		}
		
		// 16 cipher bytes become 24 Base64 characters, padding included.
		return new String(Base64.encode(results));
	}

	public static String encrypt(String password, byte[] key, byte[] iv)
			throws Exception {
		return encrypt(password, key, iv, DEFAULT_CHARSET);
	}
	
	/**
	 * Uses defaultIV, so the same text and key always give the same output.
	 */
	public static String encrypt(String password, byte[] key) throws Exception {
		return encrypt(password, key, defaultIV);
	}

	/**
	 * AES Decryption.
	 */
	public static String decrypt(String encodedPassword, byte[] key, byte[] iv, String charset)
			throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		//may be the password stored with character truncated.
		while(encodedPassword.length() % 4 != 0){
			encodedPassword = encodedPassword + '=';
		}
		
		SecretKeySpec k = new SecretKeySpec(key, "AES");
		IvParameterSpec ivs = new IvParameterSpec(iv);
		c.init(Cipher.DECRYPT_MODE, k, ivs);
		byte[] results = c
				.doFinal(Base64.decode(encodedPassword.getBytes()));

		if(charset == null){
			return new String(results);
		}else{		
			return new String(results, charset);
		}
	}
	
	/**
	 * Same steps as the four-argument form, but always decodes as UTF-8, matching
	 * encrypt(password, key, iv).
	 */
	public static String decrypt(String encodedPassword, byte[] key, byte[] iv)
			throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		//may be the password stored with character truncated.
		while(encodedPassword.length() % 4 != 0){
			encodedPassword = encodedPassword + '=';
		}
		
		SecretKeySpec k = new SecretKeySpec(key, "AES");
		IvParameterSpec ivs = new IvParameterSpec(iv);
		c.init(Cipher.DECRYPT_MODE, k, ivs);
		byte[] results = c
				.doFinal(Base64.decode(encodedPassword.getBytes()));

		return new String(results, DEFAULT_CHARSET);
	}
	
	public static String decrypt(String encodedPassword, byte[] key)
			throws Exception {
		return decrypt(encodedPassword, key, defaultIV);
	}
	
	/**
	 * AES Encryption.
	 *
	 * @param password The word needs to encrypt
	 * @return Encrypted string
	 * @throws Exception
	 */
	public static String encrypt(String password) throws Exception {
		return encrypt(password, defaultKey);
	}
	
	/**
	 * AES Decryption.
	 *
	 * @param encodedPassword Encrypted string
	 * @return Decrypted string
	 * @throws Exception
	 */
	
	public static String decrypt(String encodedPassword) throws Exception {
		return decrypt(encodedPassword, defaultKey);
	}
}
