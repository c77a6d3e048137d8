/*
 * Splits the text into tokens once, at construction, and keeps each as a start offset and a length
 * into the text, so RangeComparatorLCS can walk them with getTokenCount and contentsEqual.
 * Comparisons read both texts in place, so no token strings are built.
 */
package oracle.oats.contentCompare;

import java.util.ArrayList;
import java.util.List;

/**
 * Token-based comparable text: the text is split into words (runs of letters or digits),
 * runs of white space and single other characters.
 */
public class TokenComparator implements ITokenComparator {

	private final String m_text;
	private final List<int[]> m_tokens = new ArrayList<int[]>(); // {start, length}

	public TokenComparator(String text) {
		// A null text is treated as empty, which gives zero tokens.
		m_text = (text == null) ? "" : text;
		int i = 0;
		while (i < m_text.length()) {
			int start = i;
			// Any other character stays a one-character token, so "s3cr,et" gives "s3cr", "," and
			// "et".
			char c = m_text.charAt(i++);
			if (Character.isLetterOrDigit(c)) {
				while (i < m_text.length() && Character.isLetterOrDigit(m_text.charAt(i))) {
					i++;
				}
			} else if (Character.isWhitespace(c)) {
				while (i < m_text.length() && Character.isWhitespace(m_text.charAt(i))) {
					i++;
				}
			}
			m_tokens.add(new int[] { start, i - start });
		}
	}

	public int getTokenCount() {
		return m_tokens.size();
	}

	public boolean contentsEqual(int tokenIndex, ITokenComparator rightComparator, int rightTokenIndex) {
		// Tokens never match those of another comparator type.
		if (!(rightComparator instanceof TokenComparator)) {
			return false;
		}
		TokenComparator right = (TokenComparator) rightComparator;
		int length = getTokenLength(tokenIndex);
		// Tokens match only with equal lengths and exactly the same characters, with case counted.
		return length == right.getTokenLength(rightTokenIndex)
				&& m_text.regionMatches(getTokenStart(tokenIndex), right.m_text, right.getTokenStart(rightTokenIndex), length);
	}

	public int getTokenStart(int tokenIndex) {
		return m_tokens.get(tokenIndex)[0];
	}

	public int getTokenLength(int tokenIndex) {
		return m_tokens.get(tokenIndex)[1];
	}

	public boolean skipRangeComparison(int rangeStart, int rangeLength, ITokenComparator rightComparator) {
		return false;
	}
}
