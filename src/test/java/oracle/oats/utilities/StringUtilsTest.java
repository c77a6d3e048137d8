/*
 * Feeds fixed inputs to the StringUtils helpers and compares the outputs. The helpers covered are
 * entity escaping, %NAME% property substitution, quoting, wildcard matching, printing of a list
 * that contains itself, and random strings built to match a regex.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void encodesSubstitutesQuotesAndMatches() {
		assertEquals("a&lt;b&gt; &amp; &apos;c&apos; &quot;d&quot;", StringUtils.charsToEntities("a<b> & 'c' \"d\""));
		assertNull(StringUtils.charsToEntities(null));

		Properties props = new Properties();
		props.setProperty("HOME", "/opt/app");
		// Only %HOME% is replaced; an unknown name and a lone trailing percent sign are left as
		// written.
		assertEquals("/opt/app/bin %MISSING% 50%", StringUtils.substituteProperties("%HOME%/bin %MISSING% 50%", props));

		assertEquals("\"a b\"", StringUtils.quoteString("a b"));
		assertEquals("ab", StringUtils.quoteString("ab"));
		// A value that is already quoted is not wrapped a second time.
		assertEquals("\"a b\"", StringUtils.quoteString("\"a b\""));

		assertTrue(StringUtils.wildCardMatch("abcdef", "a*d?f"));
		assertTrue(StringUtils.wildCardMatch("abcdefg", "abc*"));
		assertFalse(StringUtils.wildCardMatch("abcdefg", "abcde?"));
		assertFalse(StringUtils.wildCardMatch("abcdef", "abcdff"));
		// The star has to skip past the first "bc" so that the pattern's "bc" lines up with the
		// final one.
		assertTrue(StringUtils.wildCardMatch("abcbc", "a*bc"));

		List<Object> self = new ArrayList<Object>();
		self.add("a");
		self.add(self);
		// The list holds itself, so the inner reference prints as [...] rather than recursing
		// forever.
		assertEquals("[a, [...]]", StringUtils.deepToString(self));
	}

	@Test
	void generatesAStringMatchingARegexEndingWithoutQuantifier() {
		// Each pattern ends in a single character class, escape or literal, with no trailing
		// quantifier.
		for (String regex : new String[] { "abc[0-9]", "abc\\d", "x[a-z]+y\\d", "[0-9]S", ".Smith" }) {
			String s = StringUtils.generateRandomStringThatMatchesRegEx(regex);
			assertTrue(s.matches(regex), regex + " -> " + s);
		}
	}
}
