package oracle.oats.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;

import oracle.oats.i18n.UtilitiesResources;
import oracle.oats.util.Base64;

import org.apache.log4j.Logger;

/**
 * Manages encryption/decryption using arbitrary key file.
 */
public class AuthmanCrypt implements EncryptionService
{
	private static Logger m_log = Logger.getLogger(AuthmanCrypt.class);
	
	/**
	 * Null when built by the no-argument factory; every method that reads or writes the stored
	 * password uses it directly.
	 */
	private final File m_propertiesFile;
	/**
	 * Cached key for the stored hash; null means getAuthmanKey derives it again on next use.
	 */
	private byte[] m_key;
	/**
	 * Used for both directions, so changing it makes all existing ciphertext undecryptable.
	 */
	private static final byte ivAuthman[] = { 
		(byte) 0x68, (byte) 0x0a, (byte) 0x39, (byte) 0xcb,
		(byte) 0xf7, (byte) 0x8d, (byte) 0xb2, (byte) 0x47,
		(byte) 0xa4, (byte) 0x5f, (byte) 0xcf, (byte) 0x6c,
		(byte) 0x7e, (byte) 0xe2, (byte) 0xb1, (byte) 0x2c };

	
	
	public static class AuthmanCryptException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		AuthmanCryptException(String s) { super(s); }
		AuthmanCryptException(String s, Throwable t) { super(s, t); }
	}

	/**
	 * AES Encryption.
	 *
	 * @param password The word needs to encrypt
	 * @param key      The key is used to encrypt text. The type of the key is byte[].
	 * @return Encrypted string
	 */
	private String _encrypt(String password, byte[] key)
	{
		if (key == null)
		{
			return null;
		}
		try
		{
			// A null charset makes AESCrypt take the plaintext bytes in the platform default
			// encoding.
			return AESCrypt.encrypt(password, key, ivAuthman, null);
		} catch (Exception x)
		{
			m_log.warn("Error encrypting authman data", x);
			throw new AuthmanCryptException(UtilitiesResources.getLocalizedString("AUTHMAN_ENCRYPT_ERROR", Locale.getDefault()), x);
		}
	}


	public static String _decrypt(String encodedPassword, byte[] key)
	{
		if (key == null)
		{
			return null;
		}
		try
		{
			// AESCrypt pads the input with '=' to a multiple of four before Base64 decoding; a
			// wrong key or altered text fails here as an exception.
			return AESCrypt.decrypt(encodedPassword, key, ivAuthman, null);
		} catch (Exception x)
		{
			m_log.warn("Error decrypting authman data. May need to regenerate authman.dat");
			throw new AuthmanCryptException(UtilitiesResources.getLocalizedString("AUTHMAN_DECRYPT_ERROR", Locale.getDefault()), x);
		}
	}


	/**
	 * Returns empty Properties when the file does not exist and null when reading fails, so
	 * callers must handle both.
	 */
	private Properties loadProperties(File file)
	{
		Properties props = new Properties();

		if (file.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				PropertySerializer.load(props, fis);
			} catch (IOException iox)
			{
				m_log.warn("Error loading authman properties from " + m_propertiesFile);
				iox.printStackTrace();
				return null;
			} finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					} catch (IOException iox)
					{
						iox.printStackTrace();
					}

				}
			}
		}

		return props;
	}

	/**
	 * Creates missing parent directories and the file, then rewrites all properties as UTF-8; any
	 * IOException is logged and gives false.
	 */
	private boolean saveProperties(Properties props, File file)
	{
		try
		{
			if (!file.exists())
			{
				file.getAbsoluteFile().getParentFile().mkdirs();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				PropertySerializer.store(props, fos, "UTF-8", "", false);
			} finally
			{
				fos.close();
			}
		} catch (IOException iox)
		{
			m_log.error("Error saving authman properties", iox);
			return false;
		}
		return true;
	}

	private String getPasswordProperty()
	{
		Properties props = loadProperties(m_propertiesFile);
		String password = null;
		if (props != null && props.containsKey("oracle.oats.authman.password"))
		{
			password = props.getProperty("oracle.oats.authman.password");
		}
		return password;
	}

	/**
	 * Base64-decodes sEncoded, hashes the bytes with SHA-512 into 64 bytes and keeps the first
	 * cbKey of them; for cbKey 16 that is bytes 0 to 15, while for cbKey 70 the hash repeats, so
	 * result[64] equals hashBytes[0].
	 */
	public static byte[] createKey(String sEncoded, int cbKey)
	{
  		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			byte[] passwordBytes = Base64.decode(sEncoded.getBytes());
			byte[] hashBytes = digest.digest(passwordBytes);
			byte[] result = new byte[cbKey];
			if (cbKey > hashBytes.length)
			{
				for (int i = 0; i < cbKey; i++)
				{
					result[i] = hashBytes[i % hashBytes.length];
				}
				return result;
			}
			// else
			System.arraycopy(hashBytes, 0, result, 0, cbKey);
			return result;
		} catch (NoSuchAlgorithmException nsax)
		{
			nsax.printStackTrace();
			throw new AuthmanCryptException("Error creating authman key", nsax);
		}
	}
	
	private byte[] getAuthmanKey()
	{
		if (m_key != null)
		{
			return m_key;
		}
		String password = getPasswordProperty();
		// An empty stored value passes hasPassword but is rejected here.
		if (password == null || password.length() == 0)
		{
			m_log.warn("Empty password found, authman not configured properly");
			throw new AuthmanCryptException("Empty password found, authman not configured properly");
		}
		// Create a new key, and save it for later
		m_key = createKey(password, 16);
		return m_key;
	}

	private byte[] getHardCodedKey()
	{
		// createKey Base64-decodes this hash, so the same fixed input always yields the same key.
		String password = hashPassword("obfuscate");
		if (password == null || password.length() == 0)
		{
			m_log.warn("Empty password found, authman not configured properly");
			throw new AuthmanCryptException("Empty password found, authman not configured properly");
		}
		// Create a new key.
		return createKey(password, 16);
	}

	
	public static AuthmanCrypt createAuthmanCrypt(File propertiesFile)
	{
		return new AuthmanCrypt(propertiesFile);
	}
	

	public static AuthmanCrypt createAuthmanCrypt()
	{
		return new AuthmanCrypt(null);
	}

	
	private AuthmanCrypt(File propertiesFile)
	{
		m_propertiesFile = propertiesFile;
		m_key = null;
	}

	/**
	 * Any failure, including a missing password, is rethrown as a new AuthmanCryptException
	 * without the original cause.
	 */
	public String encrypt(String sIn)
	{
		try
		{
			return sIn == null ? null : _encrypt(sIn, getAuthmanKey());
		} catch (Exception e)
		{
			throw new AuthmanCryptException("Error encrypting authman data.");
		}
	}

	public String decrypt(String sIn)
	{
		try
		{
			return sIn == null ? null : _decrypt(sIn, getAuthmanKey());
		}
		catch (Exception e)
		{
			throw new AuthmanCryptException("Error decrypting authman data.");
		}
	}

	public boolean hasPassword()
	{
		if (getPasswordProperty() != null)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Returns true without writing when no password is stored; otherwise removes the entry and
	 * rewrites the whole file.
	 */
	public boolean clearPassword()
	{
		if (!hasPassword())
		{
			return true;
		}
		Properties props = loadProperties(m_propertiesFile);
		props.remove("oracle.oats.authman.password");
		return saveProperties(props, m_propertiesFile);
	}

	
	public String obfuscate(String in)
	{
		return in == null ? null : _encrypt(in, getHardCodedKey());
	}

	
	public String deobfuscate(String in)
	{
		return in == null ? null : _decrypt(in, getHardCodedKey());
	}

	
	private String hashPassword(String password)
	{
		try
		{
			return PasswordUtils.hashPasswordSaltless(password);
		} catch (Exception x)
		{
			m_log.warn("Error hashing authman password", x);
			return null;
		}
	}

	
	private boolean _updatePassword(String password)
	{
		Properties props = loadProperties(m_propertiesFile);
		String hash = hashPassword(password);
		// Nothing is written if the file could not be read or hashing failed.
		if (props == null || hash == null)
		{
			return false;
		}
		// The next encrypt or decrypt then derives the key from the new hash, so text encrypted
		// under the old key no longer decrypts.
		m_key = null; // force recalculation of key
		props.setProperty("oracle.oats.authman.password", hash);
		return saveProperties(props, m_propertiesFile);
	}

	
	public boolean updatePassword(String password)
	{
		return _updatePassword(password);
	}

	
	public String toString()
	{
		return "Key File: " + (m_propertiesFile == null ? "Not Specified" : m_propertiesFile.getAbsolutePath());
	}
}
