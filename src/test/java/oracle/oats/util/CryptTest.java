/*
 * Exercises Crypt's static encrypt and decrypt round trip, its instance hash, its stream cipher
 * across split chunks, and the text printed by main.
 */
package oracle.oats.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CryptTest {

	@Test
	void scramblesHashesAndStreams() {
		String encrypted = Crypt.encrypt("Hello, World");
		// Every character of the encrypted text lies in 64..127, so the result is printable ASCII
		// only.
		assertTrue(encrypted.chars().allMatch(c -> c >= 64 && c < 128), encrypted);
		assertEquals("Hello, World", Crypt.decrypt(encrypted));

		Crypt crypt = new Crypt();
		String hash = crypt.hash("1234");
		assertTrue(hash.matches("[0-9A-F]{16}"), hash);
		// A new instance gives the same hash, so hash does not depend on earlier calls. Changing
		// one digit changes the result.
		assertEquals(hash, new Crypt().hash("1234"));
		assertNotEquals(hash, crypt.hash("1244"));

		Crypt decrypter = new Crypt();
		String text = "line one\r\nline\ttwo \u007f end";
		// The text is split after 7 characters. A separate decrypter fed the chunks in the order
		// they were made must rebuild the text, including its CR, LF, tab and DEL characters.
		String first = crypt.streamcrypt(text.substring(0, 7), false);
		String second = crypt.streamcrypt(text.substring(7), true);
		assertFalse((first + second).contains("line"));
		assertEquals(text, decrypter.streamdecrypt(first) + decrypter.streamdecrypt(second));

		// main writes to System.out, so that stream is swapped for a buffer and restored in
		// finally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			Crypt.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("hash of 1234 = " + hash), buffer.toString());
	}
}
