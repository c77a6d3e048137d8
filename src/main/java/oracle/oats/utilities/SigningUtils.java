package oracle.oats.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SigningUtils {
	
	private static final String HMAC_ALGORITHM = "HmacSHA512"; //$NON-NLS-1$
	private static final String HOSTNAME_ENCODING = "UTF-8"; //$NON-NLS-1$
	private static final String FILE_HASHING_ALGORITHM = "SHA-256";  //$NON-NLS-1$
	
	/**
	 * Holds the HMAC key together with the salt, hostname and port that macSignPayload writes
	 * ahead of the payload. The hostname is kept as UTF-8 bytes.
	 */
	public static class MacKey {
		private byte[] key;
		private byte[] salt;
		private byte[] hostname;
		private int port;
		

		public MacKey(byte[] key, byte[] salt, String hostname, int port) {
			super();
			this.key = key;
			this.salt = salt;
			this.port = port;
			
			try {
				this.hostname = hostname.getBytes(HOSTNAME_ENCODING);
			} 
			catch (UnsupportedEncodingException e) {
				assert(false) : e;
			}
		}
		
		/**
		 * The decoded token bytes are the HMAC key, and the salt is taken from those same bytes.
		 */
		public MacKey(String authToken, String hostname, int port) {
			byte[] authTokenBytes = PasswordUtils.decodeBase64(authToken);
			this.salt = PasswordUtils.getSaltFromHash(authTokenBytes);
			this.key = authTokenBytes;
			this.port = port;
			
			try {
				this.hostname = hostname.getBytes(HOSTNAME_ENCODING);
			} 
			catch (UnsupportedEncodingException e) {
				assert(false) : e;
			}
		}
	}
	
	
	/**
	 * Calculates a MAC for a payload and prepends to it the metadata necessary
	 * for the unsigning. 
	 *  
	 * @param key - required MAC key
	 * @param payload
	 * @return signed payload or null in case of error.
	 */
	public static byte[] macSignPayload(MacKey key, byte[] payload) {
		try {
			final SecretKey secretKey = new SecretKeySpec(key.key, HMAC_ALGORITHM);
			final Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			mac.init(secretKey);
			byte[] payloadMac = mac.doFinal(payload);
			
			// The array must be exactly the size of everything put below. For example, a 16-byte
			// salt, the 5-byte host "host1", a 64-byte HmacSHA512 MAC and 100 payload bytes give
			// 4+16+4+5+4+4+64+100 = 201.
			byte[] securedPayload = new byte[getBufferSize(mac, key, payload)];
			ByteBuffer buffer = ByteBuffer.wrap(securedPayload);
			
			// Layout, all ints big-endian: salt length, salt, hostname length, hostname, port, MAC
			// length, MAC, payload. macVerifyPayload reads the fields back in this order.
			buffer.putInt(key.salt.length);
			buffer.put(key.salt);

			buffer.putInt(key.hostname.length);
			buffer.put(key.hostname);
			
			buffer.putInt(key.port);
			
			buffer.putInt(payloadMac.length);
			buffer.put(payloadMac);
			
			buffer.put(payload);
			
			return securedPayload;
		} 
		catch (NoSuchAlgorithmException e) {
			assert(false) : e;
		}
		catch (InvalidKeyException e) {
			assert(false) : e;
		}
		
		return null;
	}
	
	/**
	 * Verifies signed payload 
	 * @param signedPayload - signed payload
	 * @param authenticator - to get original key
	 * @return null if verification fails or payload itself if verification succeeds
	 */
	public static byte[] macVerifyPayload(byte[] signedPayload, HostAuthenticator authenticator) {
		// Any length prefix or port that runs past the end of the data makes the result null
		// instead of an exception.
		ByteBuffer buffer = ByteBuffer.wrap(signedPayload);
		
		byte[] salt = getLengthPrefixedBytes(buffer);
		if (salt == null) {
			return null;
		}
		
		byte[] hostnameBytes = getLengthPrefixedBytes(buffer);
		if (hostnameBytes == null) {
			return null;
		}
		
		if (buffer.remaining() < Integer.SIZE/Byte.SIZE) {
			return null;
		}
		int port = buffer.getInt();
		
		byte[] payloadMac = getLengthPrefixedBytes(buffer);
		if (payloadMac == null) {
			return null;
		}
		
		// Everything after the MAC is the payload, so an empty payload is accepted.
		byte[] payload = new byte[buffer.limit() - buffer.position()];
		buffer.get(payload);
		
		/*
		 *  Now as we have salt, hostname and MAC value we can lookup token and 
		 *  verify MAC value
		 */
		try {
			String hostname = new String(hostnameBytes, HOSTNAME_ENCODING);

			// The key is found from the salt, hostname and port carried in the message, and the
			// MAC is then recomputed over the payload with that key.
			String authToken = authenticator.getToken(hostname, port, salt);
			byte[] authTokenBytes = PasswordUtils.decodeBase64(authToken);
			
			Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			SecretKey secretKey = new SecretKeySpec(authTokenBytes, HMAC_ALGORITHM);
			mac.init(secretKey);
			
			byte[] macToCheck = mac.doFinal(payload);
			
			if (!Arrays.equals(payloadMac, macToCheck)) {
				return null;
			}
			return payload;
		} 
		catch (UnsupportedEncodingException e) {
			assert(false) : e;
		}
		catch (NoSuchAlgorithmException e) {
			assert(false) : e;
		}
		catch (InvalidKeyException e) {
			assert(false) : e;
		}

		return null;
	}
	
	/**
	 * Reads a 4-byte length and then that many bytes. A negative length, or one longer than what
	 * remains, gives null. A zero length gives an empty array.
	 */
	private static byte[] getLengthPrefixedBytes(ByteBuffer buffer) {
		if (buffer.remaining() < Integer.SIZE/Byte.SIZE) {
			return null;
		}
		int length = buffer.getInt();
		if (length < 0 || length > buffer.remaining()) {
			return null;
		}
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return bytes;
	}
	
	/**
	 * This must match the writes in macSignPayload field for field. A smaller size makes a put
	 * overflow, and a larger one leaves trailing zeros that verification would read as payload.
	 */
	private static int getBufferSize(Mac mac, MacKey key, byte[] payload) {
		return Integer.SIZE/Byte.SIZE + 
			key.salt.length + 
			Integer.SIZE/Byte.SIZE + 
			key.hostname.length + 
			Integer.SIZE/Byte.SIZE + 
			Integer.SIZE/Byte.SIZE + // length for mac value 
			mac.getMacLength() + // mac value itself
			payload.length;
	}

	
	/**
	 * Returns a digest output stream with SHA-256 algorithm.
	 * @param outStream - target output stream
	 * @return DigestOutputStream
	 */
	public static DigestOutputStream getDigestOutputStream(final OutputStream outStream) {
		try {
			MessageDigest digest = MessageDigest.getInstance(FILE_HASHING_ALGORITHM);
			return new DigestOutputStream(outStream, digest);
		} 
		catch (NoSuchAlgorithmException e) {
			assert(false) : e; 
		}
		return null;
	}

	/**
	 * Returns a digest input stream with SHA-256 algorithm.
	 * @param inStream - source input stream
	 * @return DigestInputStream
	 */
	public static DigestInputStream getDigestInputStream(final InputStream inStream) {
		try {
			MessageDigest digest = MessageDigest.getInstance(FILE_HASHING_ALGORITHM);
			return new DigestInputStream(inStream, digest);
		} 
		catch (NoSuchAlgorithmException e) {
			assert(false) : e; 
		}
		return null;
	}
	
	/**
	 * Calculates digest of a given file.
	 * 
	 * @param file - target file
	 * @return BASE64 encoded hash
	 * @throws IOException - in case of file is not available 
	 */
	public static String getFileDigest(File file) throws IOException {
		final FileInputStream inStream = new FileInputStream(file);
		try {
			final DigestInputStream digestInputStream = SigningUtils.getDigestInputStream(inStream);
			
			// Reads to end of stream only to push every byte through the digest. The bytes read
			// are discarded.
			byte[] buffer = new byte[32*1024];
			while (digestInputStream.read(buffer) != -1);
			
			return PasswordUtils.encodeBase64(digestInputStream.getMessageDigest().digest());
		}
		finally {
			inStream.close();
		}
	}
	
	/**
	 * Calculates CRC32 for a given file.
	 * 
	 * @param file - target file
	 * @return BASE64 encoded CRC32 value
	 * @throws IOException
	 */
	public static String getFileCRC32(File file) throws IOException {
	    CRC32 crc32 = new CRC32();
	    
	    final FileInputStream inStream = new FileInputStream(file);
		try {
		    byte[] buffer = new byte[32*1024];
		    int bytesRead = -1;
		    while ((bytesRead = inStream.read(buffer)) != -1) {
		        crc32.update(buffer, 0, bytesRead);
		    }

		    
		    // toByteArray of the non-negative CRC gives 1 to 5 bytes. For example, 0 gives one
		    // byte 00, and 0x80000000 gives five bytes 00 80 00 00 00, so the encoded length
		    // varies.
		    return PasswordUtils.encodeBase64(BigInteger.valueOf(crc32.getValue()).toByteArray()); 
		}
		finally {
			inStream.close();
		}
	}
}
