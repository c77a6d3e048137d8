/*
 * Marks a script folder as password protected and checks passwords against that mark, which is
 * kept under a key in the folder's script.properties and can be read from a folder or from a jwg
 * archive stream. generateEncryptedText encrypts a random string with the password and salt, then
 * stores its HMAC, the salt and the ciphertext as one Base64 value.
 * constructEncryptInfoByRandomString splits that value back into an EncryptInfo, and
 * verifyPassword decrypts it and recomputes the HMAC to decide whether a password matches.
 * Reading, saving and archive lookup go through ScriptPropertiesUtil, and cipher work goes through
 * PBECrypt.
 */
package oracle.oats.utilities;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oracle.oats.util.Base64;

import org.apache.log4j.Logger;

public class ScriptEncryptionUtil
{
	private static Logger gLogger = Logger.getLogger(ScriptEncryptionUtil.class);

	/**
	 * Property key whose value is the Base64 text of HMAC, salt and ciphertext; a non-empty value
	 * is what marks a project as encrypted.
	 */
	public final static String ENCRYPTION_PROP = "encryptedrandomstring";
	public final static String ENCRYPTION_VERSION = "encryption_version";
	/**
	 * Label written under ENCRYPTION_VERSION whenever markEncrypted stores a mark.
	 */
	public final static String VERSION_1_0 = "1.0(PBKDF2WithHmacSHA1; AES/CBC/PKCS5Padding)";
	
	private static final String PROPERTIES_FILE = "script.properties";
	private static final String MAC_ALGORITHM = "HmacSHA1";
	
	/**
	 * Holds the three parts split out of the stored mark; the arrays are kept and returned exactly
	 * as passed, not copied.
	 */
	public static class EncryptInfo {
		private final byte[] hmac;
		private final byte[] salt;
		private final byte[] encrypted;
		
		public EncryptInfo(byte[] hmac, byte[] salt, byte[] encrypted) {
			this.hmac = hmac;
			this.salt = salt;
			this.encrypted = encrypted;
		}
		
		public byte[] getHmac() {
			return hmac;
		}
		
		public byte[] getSalt() {
			return salt;
		}
		
		public byte[] getEncrypted() {
			return encrypted;
		}
	}
	
	/**
	 * Load encrypt info from a scripting folder
	 * 
	 * @param scriptingFolder - project scripting folder. e.g. C:\oats\scripting\UNTF\
	 * @return - a EncryptInfo object
	 */
	public static EncryptInfo loadEncryptInfo(File scriptingFolder) {
		// A folder with no script.properties reads as empty properties, so constructEncryptInfo
		// then returns null because the key is absent.
		Properties properties = getScriptProperties(scriptingFolder);
		return constructEncryptInfo(properties);
	}
	
	/**
	 * Load encrypt info from a JarInputStream
	 * 
	 * @param instream - JarInputStream
	 * @return - a EncryptInfo object
	 */
	public static EncryptInfo loadEncryptInfo(JarInputStream instream) {
		// Scans the stream forward to the first script.properties entry, leaving the stream past
		// that entry; null comes back when none is found.
		Properties properties = getScriptProperties(instream);
		return constructEncryptInfo(properties);
	}
	
	/**
	 * Checks if a OATS script project is encrypted.
	 * 
	 * @param scriptingFolder - the scripting project folder. E.g. C:\oats\scripting\UNTFAuth222222\
	 * @return true - if the project is encrypted.
	 */
	public static boolean isProjectEncrypted(File scriptingFolder) {
		Properties properties = getScriptProperties(scriptingFolder);		
		if(properties != null) {
			String encryptRandomString = properties.getProperty(ENCRYPTION_PROP);
			if(encryptRandomString != null && !encryptRandomString.isEmpty()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Verify if a password is the one used to encrypt the OATS project.
	 * 
	 * @param encryptInfo
	 * @param password
	 * @return true - if the password is correct.
	 */
	public static boolean verifyPassword(EncryptInfo encryptInfo, String password) {
		// A null or empty password is rejected before any decryption; encryptInfo itself must be
		// non-null.
		if(password == null || password.isEmpty()) {
			return false;
		}

		byte[] hmac = encryptInfo.getHmac();
		byte[] salt = encryptInfo.getSalt();
		byte[] encrypted = encryptInfo.getEncrypted();
		
		byte[] decrypted = null;
		try {
 			// Any exception from decryption counts as a mismatch, so callers only ever see false
 			// here.
 			decrypted = pbeDecrypt(encrypted, password, salt);
		} catch(Exception e) {
			return false;
		}
		
		// The stored HMAC was computed the same way in generateEncryptedText, so the two match
		// when decryption recovers the original random text under the same password and salt.
		byte[] computedHmac = hmac(decrypted, password, salt);
		
		// HmacSHA1 output is 20 bytes, the same width constructEncryptInfoByRandomString slices
		// for the stored HMAC, so every byte is compared.
		for(int i=0; i<20; i++) {
			if(hmac[i] != computedHmac[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * mark the folder as encrypted and set its password and the salt to generate the encrypted text.
	 * 
	 * @param scriptFolder - the folder of the project
	 * @param password - the password
	 * @param salt - the salt
	 */
	public static void markEncrypted(File scriptFolder, String password, byte[] salt)
	{
		// Nothing is written unless the folder exists and is a directory.
		if (scriptFolder.exists() && scriptFolder.isDirectory())
		{
			File propFile = new File(scriptFolder, PROPERTIES_FILE);
			
			// Existing properties are kept; only the two encryption keys are added or replaced.
			Properties properties = getScriptProperties(scriptFolder);
            
            String encrypted = generateEncryptedText(password, salt);
            // If the random text could not be encrypted, the properties file is left unchanged.
            if (encrypted != null)
            {
                properties.setProperty(ENCRYPTION_PROP, encrypted);
                properties.setProperty(ENCRYPTION_VERSION, VERSION_1_0);
                saveProperties(propFile, properties);
            }
		}		
	}
	
	/**
	 * Remove the "encrypted" mark of the folder.
	 * 
	 * @param scriptFolder
	 */
	public static void deleteEncryptedMark(File scriptFolder)
	{
		if (scriptFolder.exists() && scriptFolder.isDirectory())
		{
			File propFile = new File(scriptFolder, PROPERTIES_FILE);
			
			Properties properties = getScriptProperties(scriptFolder);
    		// Both keys are removed and the file rewritten even if neither key was present.
    		properties.remove(ENCRYPTION_PROP);
    		properties.remove(ENCRYPTION_VERSION);
    		saveProperties(propFile, properties);
		}
	}
	
	private static void saveProperties(File propFile, Properties properties)
	{
		ScriptPropertiesUtil.savePropertiesFile(propFile, properties);
	}
	
	private static Properties getScriptProperties(File scriptingFolder) {
		File propFile = new File(scriptingFolder, PROPERTIES_FILE);
		return ScriptPropertiesUtil.readPropertiesFile(propFile);
	}
	
	private static Properties getScriptProperties(JarInputStream instream) {
		return ScriptPropertiesUtil.readPropertiesFile(instream);
	}
	
	public static Properties getScriptProperties(JarInputStream instream, JarEntry entry) {
		return ScriptPropertiesUtil.readPropertiesFile(instream, entry);
	}
	
	
	/**
	 * 16 bytes, the salt width constructEncryptInfoByRandomString expects between the HMAC and the
	 * ciphertext.
	 */
	public static byte[] generateSalt() {
		SecureRandom random = new SecureRandom();
    	byte[] newSalt = new byte[16];
    	random.nextBytes(newSalt);
    	return newSalt;
	}
	
	/**
	 * Generate an ecrypted text (a base64 string), decrypt it with password
	 * and verify if the HMAC is correct to determine if the password is correct.
	 * 
	 * @param password - the password
	 * @param salt
	 * @return an Base64 encoded string, which combines the HMAC of the cleartext,
	 * 			the salt, and the encrypted cleartext.
	 */
	public static String generateEncryptedText(String password, byte[] salt) {
		SecureRandom random = new SecureRandom();
		String randomString = generateRandomString(random);
		byte[] randomBytes = randomString.getBytes();
		
	    // The HMAC key is the password bytes followed by the salt (see hmac), so the HMAC depends
	    // on the plaintext, the password and the salt.
	    byte[] hmac = hmac(randomBytes, password, salt);
	    
	    byte[] encrypted = null;
	    try {
	    	encrypted = pbeEncrypt(randomBytes, password, salt);
	    } catch(Exception e) {
	    	gLogger.error("Failed to encrypt a random string.", e);
	    	return null;
	    }
	    
	    // Layout is the 20-byte HMAC, then the salt, then the ciphertext; with a 16-byte salt from
	    // generateSalt this matches the offsets 0, 20 and 36 used when the value is parsed back.
	    byte[] combine = combineSecretText(hmac, salt, encrypted);
	    return new String(Base64.encode(combine));
	}

	private static byte[] combineSecretText (byte[] hmac, byte[] salt, byte[] encrypted) {
	    byte[] combined = new byte[hmac.length + salt.length + encrypted.length];
	    System.arraycopy(hmac, 0, combined, 0, hmac.length);
	    System.arraycopy(salt, 0, combined, hmac.length, salt.length);
	    System.arraycopy(encrypted, 0, combined, hmac.length + salt.length, encrypted.length);
	    return combined;
	}
	

	/**
	 * Builds the MAC key by appending the salt to the password's bytes in the platform default
	 * charset; for example, a 3-byte password and a 16-byte salt give a 19-byte key. Returns null
	 * after logging if HmacSHA1 is unavailable or the key is rejected.
	 */
	private static byte[] hmac(byte[] data, String password, byte[] salt) {
		try {
			byte[] pwd = password.getBytes();
			byte[] key = new byte[pwd.length + salt.length];
			System.arraycopy(pwd, 0, key, 0, pwd.length);
			System.arraycopy(salt, 0, key, pwd.length, salt.length);
			
			SecretKeySpec keySpec = new SecretKeySpec(key, MAC_ALGORITHM);
			Mac hmac = Mac.getInstance(MAC_ALGORITHM);
			hmac.init(keySpec);
			return hmac.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			gLogger.error("Cannot find " + MAC_ALGORITHM + " algorithm.");
		} catch (InvalidKeyException e) {
			gLogger.error("Invalid key for the MAC.", e);
		}
		return null;
	}
	
	public static byte[] pbeEncrypt(byte[] data, String password, byte[] salt) throws Exception
	{
		return PBECrypt.encrypt(password, salt, data);
	}
	
	/**
	 * Null plain text passes through as null; otherwise the ciphertext comes back Base64 encoded,
	 * the form pbeDecrypt(String, ...) accepts.
	 */
	public static String pbeEncrypt(String plainText, String password, byte[] salt) throws Exception {
		if(plainText == null) {
			return null;
		}
		
		byte[] encrypted = pbeEncrypt(plainText.getBytes(), password, salt);
		return new String(Base64.encode(encrypted));
	}
	
	public static String pbeReEncrypt(String encrypted, String password, byte[] salt,
											String newPassword, byte[] newSalt) throws Exception
	{
		// Decrypts with the old password and salt, then encrypts the same text with the new pair;
		// a null input gives null.
		String originalText = pbeDecrypt(encrypted, password, salt);
		
		if(originalText != null) {
			return pbeEncrypt(originalText, newPassword, newSalt);
		}
		
		return null;
		
	}

	public static byte[] pbeDecrypt(byte[] encrypted, String password, byte[] salt) throws Exception
	{
		return PBECrypt.decrypt(encrypted, password, salt);
	}
	
	public static String pbeDecrypt(String encrypted, String password, byte[] salt) throws Exception {
		if(encrypted == null) {
			return null;
		}
		
		byte[] decrypted = pbeDecrypt(Base64.decode(encrypted), password, salt);
		return decrypted != null ? new String(decrypted) : null;
	}
	
	private static String generateRandomString(SecureRandom random)
	{
		if(random == null) {
			random = new SecureRandom();
		}
		
		// The random bytes are Base64 encoded so the value is printable text;
		// generateEncryptedText then encrypts that text's bytes.
		byte[] bytes = new byte[192];
		
		random.nextBytes(bytes);
		
		return new String(Base64.encode(bytes));
		
	}
	
	/**
	 * Checks if a OATS script project is encrypted.
	 * 
	 * @param instream - the JarInputStream of the jwg file
	 * @return true - if the project is encrypted.
	 */
	public static boolean isProjectEncrypted(JarInputStream instream) {
		// Reads forward from the stream's current position, so it consumes entries up to and
		// including script.properties.
		Properties props = getScriptProperties(instream);
		if (props != null) {
			String encryptRandomString = props.getProperty(ENCRYPTION_PROP);
			if (encryptRandomString != null && !encryptRandomString.isEmpty()) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isProjectEncrypted(JarInputStream instream, JarEntry entry) {
		// Only the given entry is read; it yields null unless it is a non-empty script.properties
		// entry, and null counts as not encrypted.
		Properties props = getScriptProperties(instream, entry);
		if (props == null) {
			return false;
		}
		String encryptRandomString = props.getProperty(ENCRYPTION_PROP);
		if( encryptRandomString != null && !encryptRandomString.isEmpty()) {
			return true;
		}
		
		return false;
	}
	

	/**
	 * Null properties or a missing or empty mark give null, not an empty EncryptInfo.
	 */
	public static EncryptInfo constructEncryptInfo(Properties props) {
		if(props == null) {
			return null;
		}
		
		String encryptRandomString = props.getProperty(ENCRYPTION_PROP);
		return constructEncryptInfoByRandomString(encryptRandomString);
	}
	
	
	public static EncryptInfo constructEncryptInfoByRandomString(
			String encryptRandomString) {
		
		if(encryptRandomString == null || encryptRandomString.isEmpty()) {
			return null;
		}
		
		// Worked example: a decoded value of 100 bytes gives HMAC bytes 0-19, salt bytes 20-35 and
		// a 64-byte ciphertext starting at offset 36.
		byte[] combine = Base64.decode(encryptRandomString);
		
		byte[] hmac = new byte[20];
		System.arraycopy(combine, 0, hmac, 0, hmac.length);
		byte[] salt = new byte[16];
		System.arraycopy(combine, 20, salt, 0, salt.length);
		byte[] encrypted = new byte[combine.length - 36];
		System.arraycopy(combine, 36, encrypted, 0, encrypted.length);
		
		return new EncryptInfo(hmac, salt, encrypted);
	}
}
