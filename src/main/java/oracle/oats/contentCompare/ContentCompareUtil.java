package oracle.oats.contentCompare;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides utility methods for content compare
 *
 */
public class ContentCompareUtil {

	/** Contains the Log4j Logger for contentCompare. */
    private static final Logger s_logger = Logger.getLogger(ContentCompareUtil.class.getName());

    /**
     * Calculate similarity between left & right hand side text
     * passed as parameters.
     * @param left
     * @param right
     * @return the difference between the text as a factor.  A factor of or near 1 represents total
     * similarity and 0 total dissimilarity.   
     */
	public static double calculateSimilarity(String left, String right) {
		
		// (A) obvious, if they are both null - trivially equal, 
		// (B) if one's null and the other isn't -- not equal
		if (null == left && null == right) {
			return 1.0d;
		} else if (null ==  left || null == right) {
			return 0.0d;
		}
		
		// (C) if both are 0 length, trivially equal
		if (0 == left.length() && 0 == right.length()) {
			return 1.0d;
		}
		
		// TokenComparator splits each text into tokens, so the ranges below count tokens, not
		// characters.
		final TokenComparator sleft = new TokenComparator(left);
		final TokenComparator sright = new TokenComparator(right);
		
		final RangeDifference[] result = findDifferences(sleft, sright);
		
		// Both strings are non-null here, and at most one of them is empty.
		return calculateSimilarity(result);
	}

	/**
	 * Worked example: an unchanged range of 6 tokens plus a changed range of 2 left and 4 right
	 * tokens gives a total of 6 + 4 = 10 and a diff of 4, so the similarity is 1 - 0.4 = 0.6.
	 */
	private static double  calculateSimilarity(RangeDifference[] result) {
		final double totalLength = getTotalLength(result);
		final double diffLength = getDiffLength(result);
		
		// A zero total means no range had any length. This returns 0.0, unlike the
		// two-empty-strings case above, which returns 1.0.
		if (totalLength > 0) {
			final double diffFactor = diffLength / totalLength;
			
			return (1.0d - diffFactor);
		} else {
			// nothing to compare.
			return 0.0d;
		}
	}

	/**
	 * Determine the total length of the contents being compared.
	 */
	private static int getTotalLength(RangeDifference[] result) {
		int lengthCount = 0;
		
		for (RangeDifference range : result) {
			// Each range counts as its longer side, so added or removed tokens weigh as much as
			// tokens present on both sides.
			lengthCount += (range.leftLength() > range.rightLength() ? range.leftLength() : range.rightLength());
		}
		
		if (s_logger.isDebugEnabled()) {
			s_logger.debug("Contents total length: " + lengthCount);
		}
		
		return lengthCount;
	}
	
	
	/**
	 * Determine the total length of the contents that are different.
	 * @param result all the ranges used for compare
	 * @return length of every difference
	 */
	private static int getDiffLength(RangeDifference[] result) {
		int lengthCount = 0;
		
		for (RangeDifference range : result) {
			// ERROR ranges count toward the total but not toward the difference, so they raise the
			// similarity.
			if (range.kind() != RangeDifference.NOCHANGE && range.kind() != RangeDifference.ERROR) {
				lengthCount += (range.leftLength() > range.rightLength() ? range.leftLength() : range.rightLength());
			}
		}
		
		if (s_logger.isDebugEnabled()) {
			s_logger.debug("Contents diff length: " + lengthCount);
		}
		
		return lengthCount;
	}
	
    /**
     * Determine difference between two text entities.
     * @param left text entity
     * @param right text entity
     * @return array of <b>RangeDifference</b> covering both entities.
     */
    public static RangeDifference[] findDifferences(ITokenComparator left, ITokenComparator right) {
    	// get the result
    	RangeDifference[] in = RangeComparatorLCS.findDifferences(left, right);
    	// The output covers both token sequences end to end: each LCS difference is preceded by a
    	// NOCHANGE range that fills the gap since the previous difference.
    	List<RangeDifference> out = new ArrayList<RangeDifference>(); // our output
    	int mstart = 0;
    	int ystart = 0;
    	for (int i=0; i<in.length; i++) {
    		RangeDifference es = in[i];
    		RangeDifference rd = new RangeDifference(RangeDifference.NOCHANGE, mstart, es.rightStart()-mstart, 
    				                                                           ystart, es.leftStart()-ystart);
    		// A difference that starts right where the previous one ended leaves an empty gap, and
    		// the gap is not added.
    		if (rd.maxLength()!=0) {
    			out.add(rd);
    		}
			out.add(es);
			// The next gap starts where this difference ends on each side.
			mstart = es.rightEnd();
			ystart = es.leftEnd();
    	}
		// This is the unchanged tail after the last difference, or both whole sequences if LCS
		// found no difference.
		RangeDifference rd = new RangeDifference(RangeDifference.NOCHANGE, mstart, right.getTokenCount()-mstart, 
                                                                           ystart, left.getTokenCount()-ystart);
		if (rd.maxLength()>0) {
			out.add(rd);
		}
    	
        return out.toArray(new RangeDifference[0]);
    }

}
