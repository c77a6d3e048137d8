package oracle.oats.contentCompare;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the differing ranges of two token comparators from a longest common subsequence of
 * their tokens.
 */
public class RangeComparatorLCS {

	/**
	 * Returns the changed ranges only, in order; the tokens between them are common to both sides.
	 * @param left text entity
	 * @param right text entity
	 * @return array of <b>RangeDifference</b> of kind CHANGE.
	 */
	public static RangeDifference[] findDifferences(ITokenComparator left, ITokenComparator right) {
		final int n = left.getTokenCount();
		final int m = right.getTokenCount();
		// lcs[i][j]: length of the longest common subsequence of left[i..] and right[j..]
		final int[][] lcs = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				lcs[i][j] = left.contentsEqual(i, right, j) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
			}
		}
		List<RangeDifference> out = new ArrayList<RangeDifference>();
		int i = 0;
		int j = 0;
		while (i < n || j < m) {
			if (i < n && j < m && left.contentsEqual(i, right, j)) {
				i++;
				j++;
				continue;
			}
			final int leftStart = i;
			final int rightStart = j;
			while ((i < n || j < m) && !(i < n && j < m && left.contentsEqual(i, right, j))) {
				if (j == m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) {
					i++;
				} else {
					j++;
				}
			}
			out.add(new RangeDifference(RangeDifference.CHANGE, rightStart, j - rightStart, leftStart, i - leftStart));
		}
		return out.toArray(new RangeDifference[0]);
	}
}
