package oracle.oats.utilities;

/**
 * The history that maintains the ITimestamped items in order, for retrieving historical info.
 * 
 */
public interface ISortedHistory {
	/**
	 * Check if there is anything happened after the input item, based on timestamp.
	 * 
	 * Note that ITimestamped is not equal to timestamp. it's just represent the timestamp.
	 * 
	 * @param lastItem
	 * @return
	 */
	public boolean isAnythingHappenedAfter(ITimestamped lastItem);

	/**
	 * Add the ITimestamped item into history
	 * 
	 * @param item
	 */
	public void addTimestampedItem(ITimestamped item);

	/**
	 * Return an ITimestamped object array including all timestamped items after the input.
	 * 
	 * @param lastItem
	 * @return
	 */
	public ITimestamped[] getTimestampedItemAfter(ITimestamped lastItem);
}
