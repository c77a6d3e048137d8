/*
 * Compiles Perl 5 style regular expressions with the Jakarta ORO library and pulls capture groups
 * out of text. Every compile helper ends in getPerlPattern(String, int), which prints the error to
 * standard error and returns null for a malformed pattern. The "_multiline_" prefix variants strip
 * that prefix and add the single-line mask. solveIt scans the input for successive matches and
 * collects every group of every match in order, and can also record each group's start offset. The
 * escape helpers turn literal text into pattern source.
 */
package oracle.oats.regexp;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.util.ArrayList;
import java.util.List;

public final class PatternSolver {

	public static final String DEFAULT_PATTERN = "(.*)";

	/**
	 * The offsets are gathered into a local list and then discarded.
	 */
	public static List<String> solveIt(Pattern pattern, String inputString) {
		List<Integer> offsets = new ArrayList<Integer>();
		return solveIt(pattern, inputString, offsets);
	}

	public static List<String> solveIt(Pattern pattern, String inputString,
			List<Integer> offsets) {
		// This stays null when the pattern or the input is null or nothing matches, so callers get
		// null rather than an empty list.
		List<String> captures = null;
		if (pattern != null && inputString != null) {
			Perl5Matcher matcher = new Perl5Matcher();
			// The PatternMatcherInput keeps the current position, so each contains call below
			// resumes after the previous match and matches never overlap.
			PatternMatcherInput input = new PatternMatcherInput(inputString);
			// Perform an efficient sequential search through the input, as
			// follows:
			while (matcher.contains(input, pattern)) {
				if (captures == null) {
					captures = new ArrayList<String>();
				}
				MatchResult result = matcher.getMatch();
				int groups = result.groups();
				// Group 0 is the whole match, so starting at 1 collects only parenthesized groups.
				// For example, "(\d+)-(\d+)" over "1-2 3-4" yields ["1","2","3","4"] with offsets
				// [0,2,4,6].
				for (int group = 1; group < groups; group++) {
					captures.add(result.group(group));
					// The caller's offsets list must be non-null. It grows in step with captures,
					// so index i in both lists refers to the same group.
					offsets.add(new Integer(result.beginOffset(group)));
				}
			}
		}
		return captures;
	}

	/**
	 * A malformed patternString yields a null pattern, which makes solveIt return null.
	 */
	public static List<String> solveIt(String patternString, String inputString) {
		Pattern pattern = getPerlPattern(patternString);
		return solveIt(pattern, inputString);
	}

	/**
	 * Get a Perl pattern
	 * 
	 * @param patternString
	 * @return pattern, null if some problem
	 */
	public static Pattern getPerlPattern(String patternString) {
		return getPerlPattern(patternString, Perl5Compiler.DEFAULT_MASK);
	}

	public static Pattern getPerlPatternEx(String patternString) {
		if (patternString == null) {
			return null;
		}
		// "_multiline_" is 11 characters long, so substring(11) drops exactly the prefix.
		// SINGLELINE_MASK also lets '.' match newlines.
		if (patternString.startsWith("_multiline_")) {
			return getPerlPattern(patternString.substring(11), Perl5Compiler.SINGLELINE_MASK);
		} else {
			return getPerlPattern(patternString);
		}
	}

	public static Pattern getPerlPatternCaseInsensitive(String patternString) {
		if (patternString == null) {
			return null;
		}
		// Same prefix handling as getPerlPatternEx, with case-insensitive matching ORed into the
		// mask.
		if (patternString.startsWith("_multiline_")) {
			return getPerlPattern(patternString.substring(11),
					Perl5Compiler.SINGLELINE_MASK | Perl5Compiler.CASE_INSENSITIVE_MASK);
		} else {
			return getPerlPattern(patternString,
					Perl5Compiler.CASE_INSENSITIVE_MASK);
		}
	}

	/**
	 * <p>
	 * Get a Perl pattern from an un-escaped string
	 * </p>
	 * 
	 * @param patternString
	 * @return pattern, null if some problem
	 */
	public static Pattern getPerlPatternFromUnescapedString(
			String patternString) {
		return getPerlPatternFromUnescapedString(patternString, Perl5Compiler.DEFAULT_MASK);
	}

	/**
	 * <p>
	 * Get a Perl pattern from an un-escaped string
	 * </p>
	 * 
	 * @param patternString
	 * @param mask
	 * @return pattern, null if some problem
	 */
	public static Pattern getPerlPatternFromUnescapedString(
			String patternString, int mask) {
		if (patternString != null) {
			// quotemeta makes every character match literally, so "a.b" matches only "a.b" and not
			// "axb".
			patternString = Perl5Compiler.quotemeta(patternString);
		}
		return getPerlPattern(patternString, mask);
	}

	/**
	 * Get a Perl pattern
	 * 
	 * @param patternString
	 * @return pattern, null if some problem
	 */
	public static Pattern getPerlPattern(String patternString, int mask) {
		Pattern pattern = null;
		PatternCompiler compiler = new Perl5Compiler();
		try {
			pattern = compiler.compile(patternString, mask);
		} catch (MalformedPatternException e) {
			// No exception escapes from here; callers must check for a null pattern.
			System.err.println("Bad pattern.");
			System.err.println(e.getMessage());
		}
		return pattern;
	}

	public static String escapeStringLiteral(String original) {
		if (original == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean stillAppend;

		for (int i = 0; i < original.length(); i++) {
			char curChar = original.charAt(i);
			// Listed metacharacters get a backslash in front of themselves. Control characters are
			// replaced by their escape letter instead of being appended raw, so "a.b" followed by
			// a newline becomes a\.b\n.
			stillAppend = true; // make this TRUE by default
			switch (curChar) {
			case '\\':
			case '|':
			case '(':
			case ')':
			case '[':
			case '{':
			case '^':
			case '$':
			case '*':
			case '+':
			case '?':
			case '.':
				result.append('\\');
				break;
			case '\0':
				result.append('\\').append('0');
				stillAppend = false;
				break;
			case '\n':
				result.append('\\').append('n');
				stillAppend = false;
				break;
			case '\t':
				result.append('\\').append('t');
				stillAppend = false;
				break;
			case '\r':
				result.append('\\').append('r');
				stillAppend = false;
				break;
			case '\f':
				result.append('\\').append('f');
				stillAppend = false;
				break;
			}
			if (stillAppend) {
				result.append(curChar);
			}
		}

		return result.toString();
	}

	// Like escapeStringLiteral, but the '*' and '?' characters are left
	// unescaped.
	public static String escapeStringLiteralForWildCard(String original) {
		if (original == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean stillAppend;

		for (int i = 0; i < original.length(); i++) {
			char curChar = original.charAt(i);
			stillAppend = true; // make this TRUE by default
			// For example, "a*.txt" becomes a*\.txt, so the star still acts as an operator.
			switch (curChar) {
			case '\\':
			case '|':
			case '(':
			case ')':
			case '[':
			case '{':
			case '^':
			case '$':
			case '+':
			case '.':
				result.append('\\');
				break;
			case '\0':
				result.append('\\').append('0');
				stillAppend = false;
				break;
			case '\n':
				result.append('\\').append('n');
				stillAppend = false;
				break;
			case '\t':
				result.append('\\').append('t');
				stillAppend = false;
				break;
			case '\r':
				result.append('\\').append('r');
				stillAppend = false;
				break;
			case '\f':
				result.append('\\').append('f');
				stillAppend = false;
				break;
			}
			if (stillAppend) {
				result.append(curChar);
			}
		}

		return result.toString();
	}
}
