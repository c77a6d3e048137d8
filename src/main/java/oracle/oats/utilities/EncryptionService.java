package oracle.oats.utilities;

/**
 * Encrypts and decrypts strings, either with the user's password or with the
 * built-in key (obfuscation).
 */
public interface EncryptionService {

	/** Encrypts with the user's password. */
	public String encrypt(String in);

	/** Decrypts what {@link #encrypt(String)} gave. */
	public String decrypt(String in);

	/** Encrypts with the built-in key. */
	public String obfuscate(String in);

	/** Decrypts what {@link #obfuscate(String)} gave. */
	public String deobfuscate(String in);

	/**
	 * True once a password is set; without one, encrypt and decrypt fail.
	 */
	public boolean hasPassword();

	public boolean clearPassword();

	/**
	 * Values encrypted under the previous password no longer decrypt afterwards; may return false
	 * where no password can be kept.
	 */
	public boolean updatePassword(String password);
}
