package oracle.oats.utilities;

import java.io.Serializable;

/**
 * If the timestamped items are sortable, it's necessary to implement this interface, otherwise, we don't need that.
 * 
 */
public interface ITimestamped extends Comparable, Serializable {
	/**
	 * Return the timestamp.
	 * 
	 * @return
	 */
	public long getTimeStamp();
	
	/**
	 * Set the timestamp.
	 * 
	 * @param timestamp
	 */
	public void setTimeStamp(long timestamp);
}
