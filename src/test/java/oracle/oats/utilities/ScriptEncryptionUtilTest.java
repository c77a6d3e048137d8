/*
 * Marks a project folder as encrypted with a password and salt. It checks that the mark is
 * detected and that the folder's script.properties keeps its entries. It loads the stored salt
 * back and verifies the password against it. It then round-trips password-based encryption and
 * re-encryption under a new password and salt, and finally removes the mark.
 */
package oracle.oats.utilities;

import static oracle.oats.utilities.ScriptEncryptionUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEncryptionUtilTest {

	@Test
	void marksProjectVerifiesPasswordAndEncryptsValues(@TempDir Path dir) throws Exception {
		File project = dir.toFile();
		Files.writeString(dir.resolve("script.properties"), "script.name=demo\n");
		byte[] salt = generateSalt();
		assertFalse(isProjectEncrypted(project));
		markEncrypted(project, "project pw", salt);
		assertTrue(isProjectEncrypted(project));
		assertTrue(Files.readString(dir.resolve("script.properties")).contains("script.name=demo"));

		EncryptInfo info = loadEncryptInfo(project);
		assertArrayEquals(salt, info.getSalt());
		assertTrue(verifyPassword(info, "project pw"));
		assertFalse(verifyPassword(info, "other pw"));
		// An empty password is rejected like any other wrong one.
		assertFalse(verifyPassword(info, ""));

		String encrypted = pbeEncrypt("db password", "project pw", salt);
		assertEquals("db password", pbeDecrypt(encrypted, "project pw", salt));
		byte[] newSalt = generateSalt();
		// pbeReEncrypt needs the old password and salt to read the value, and produces a value
		// that only the new pair decrypts.
		String reEncrypted = pbeReEncrypt(encrypted, "project pw", salt, "new pw", newSalt);
		assertEquals("db password", pbeDecrypt(reEncrypted, "new pw", newSalt));
		// Each of the 300 attempts with the old password and new salt must throw
		// GeneralSecurityException. None may return text.
		for (int i = 0; i < 300; i++) {
			assertThrows(java.security.GeneralSecurityException.class, () -> pbeDecrypt(reEncrypted, "project pw", newSalt));
		}

		deleteEncryptedMark(project);
		assertFalse(isProjectEncrypted(project));
	}
}
