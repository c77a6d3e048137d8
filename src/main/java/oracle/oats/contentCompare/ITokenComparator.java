package oracle.oats.contentCompare;

/**
 * Definition for a token-based comparable entity
 *
 */
public interface ITokenComparator {
    /**
     * Return number of tokens for the entity.
     */
    public int getTokenCount();
    
    /**
     * Method to compare a specific token in one comparand to that of another
     * @param tokenIndex index of the token in this comparand
     * @param rightComparator the other comparand being compared
     * @param rightTokenIndex index of the token in the other comparand
     * @return true if they are equal
     */
    public boolean contentsEqual(int tokenIndex, ITokenComparator rightComparator, int rightTokenIndex);
    
    /**
     * Method to determine an individual token's starting location within the
     * text entity.  Used for skipping ranges.
     * @param tokenIndex index of the token
     * @return start offset of the underlying text for that token
     */
    public int getTokenStart(int tokenIndex);
    
    /**
     * Method to determine length of an individual token
     * within a text entity.  Used for skipping ranges while comparing ranges
     * @param tokenIndex index of the token
     * @return length of the underlying text for that token
     */
    public int getTokenLength(int tokenIndex);
    
    /**
     * Method to hint to the Range comparator that this range should be skipped.
     * This is used to avoid expensive compares where we know the result ahead of
     * time. (e.g. element range boundary in HTML comparisons)
     */
    public boolean skipRangeComparison(int rangeStart, int rangeLength, ITokenComparator rightComparator);
}
