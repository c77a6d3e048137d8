/*
 * Checks URLEncoder's component encoding with UTF-8, including characters outside the BMP. It also
 * checks its test for already-encoded text, its query-string encoder that keeps existing escapes,
 * its decoder, and its mapping of charset names to ones Charset accepts.
 */
package oracle.oats.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class URLEncoderTest {

	@Test
	void encodesAndDecodes() throws Exception {
		assertEquals("abc%20def%40x.y", URLEncoder.encodeURIComponent("abc def@x.y", "UTF-8"));
		assertEquals("caf%C3%A9", URLEncoder.encodeURIComponent("caf\u00e9", "UTF-8"));
		// A '%20' escape or a '+' counts as encoded, while a raw blank does not.
		assertTrue(URLEncoder.isURLEncoded("a%20b+c"));
		assertFalse(URLEncoder.isURLEncoded("a b"));
		// Raw blanks and é in values get encoded, but %2B and %2C are left as they are rather than
		// re-escaped. The bare "flag" key without '=' passes through unchanged.
		assertEquals("http://h/p?q=a%20b&n=x%2By&r=caf%C3%A9&e=a%20b%2C&flag",
				URLEncoder.encodeQueryString("http://h/p?q=a b&n=x%2By&r=caf\u00e9&e=a b%2C&flag"));
		assertEquals("a b c\u00e9", URLEncoder.decode("a%20b+c%C3%A9", "UTF-8"));
		// The surrogate pair is encoded as one four-byte UTF-8 sequence, not as two separate
		// chars.
		assertEquals("%F0%9F%98%80", URLEncoder.encodeURIComponent("\uD83D\uDE00", "UTF-8"));
		// Characters that are not escaped, including é and the surrogate pair, pass through decode
		// unchanged.
		assertEquals("\u00e9 \uD83D\uDE00!", URLEncoder.decode("\u00e9+\uD83D\uDE00%21", "UTF-8"));

		assertEquals(Charset.forName("windows-1252"), Charset.forName(URLEncoder.charSetFromMSToSun("Windows-1252")));
		assertEquals(Charset.forName("ISO-2022-JP"), Charset.forName(URLEncoder.charSetFromMSToSun("iso-2022-jp")));
	}
}
