/*
 * Checks the token similarity ratio of two strings and the ranges from findDifferences, where
 * commas and spaces are tokens of their own.
 */
package oracle.oats.contentCompare;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ContentCompareUtilTest {

    @Test
    public void similarityAndDifferences() {
        assertEquals(1.0d, ContentCompareUtil.calculateSimilarity("the quick brown fox", "the quick brown fox"));
        // The two strings are single tokens that differ, so nothing is shared and the ratio is 0.
        assertEquals(0.0d, ContentCompareUtil.calculateSimilarity("alpha", "beta"));
        // 7 tokens each ("the", " ", "quick", " ", "brown", " ", "fox"), one changed
        assertEquals(6.0d / 7, ContentCompareUtil.calculateSimilarity("the quick brown fox", "the quick red fox"), 1e-9);

        // left: a , b , c   right: a , x , c , d
        RangeDifference[] d = ContentCompareUtil.findDifferences(new TokenComparator("a,b,c"), new TokenComparator("a,x,c,d"));
        // Kinds 0 and 2 are NOCHANGE and CHANGE; equal and changed runs both appear, in order.
        // Left has 5 tokens and right has 7, so the last range is left 5 with length 0 against
        // right 5 with length 2, the added "," and "d".
        int[][] expected = { // kind, leftStart, leftLength, rightStart, rightLength
                { 0, 0, 2, 0, 2 }, { 2, 2, 1, 2, 1 }, { 0, 3, 2, 3, 2 }, { 2, 5, 0, 5, 2 } };
        assertEquals(expected.length, d.length);
        for (int i = 0; i < d.length; i++) {
            assertArrayEquals(expected[i], new int[] { d[i].kind(), d[i].leftStart(), d[i].leftLength(), d[i].rightStart(), d[i].rightLength() });
        }
    }
}
