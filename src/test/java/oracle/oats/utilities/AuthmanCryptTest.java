package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import oracle.oats.utilities.AuthmanCrypt.AuthmanCryptException;
import oracle.oats.utilities.UninitializedEncryptionService.UninitializedEncryptionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthmanCryptTest {

	@Test
	void encryptsWithPasswordFileAndObfuscates(@TempDir Path dir) {
		File file = dir.resolve("OFT").resolve("authman.properties").toFile();
		EncryptionService crypt = AuthmanCrypt.createAuthmanCrypt(file);
		assertFalse(crypt.hasPassword());
		assertThrows(AuthmanCryptException.class, () -> crypt.encrypt("text"));

		assertTrue(crypt.updatePassword("first"));
		String encrypted = crypt.encrypt("secret text");
		// A separate instance reading the same file can decrypt, so the password lives in the
		// file, not only in the first object.
		assertEquals("secret text", AuthmanCrypt.createAuthmanCrypt(file).decrypt(encrypted));
		assertTrue(crypt.updatePassword("second"));
		// The ciphertext was made under "first", so decrypting it after the change to "second"
		// must throw.
		assertThrows(AuthmanCryptException.class, () -> crypt.decrypt(encrypted));
		assertTrue(crypt.clearPassword());
		assertFalse(AuthmanCrypt.createAuthmanCrypt(file).hasPassword());

		String obfuscated = crypt.obfuscate("plain");
		assertNotEquals("plain", obfuscated);
		EncryptionService uninitialized = UninitializedEncryptionService.getInstance();
		assertEquals("plain", uninitialized.deobfuscate(obfuscated));
		assertThrows(UninitializedEncryptionException.class, () -> uninitialized.encrypt("plain"));
		assertThrows(UninitializedEncryptionException.class, () -> uninitialized.decrypt(obfuscated));
		assertFalse(uninitialized.updatePassword("pw"));
	}
}
