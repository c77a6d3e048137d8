package oracle.oats.utilities;

/**
 * This class supports a time stamp that can be use to for example determine the age/given seq
 * of an operation.
 */
public class TimeStamped implements ITimestamped {
	final static long serialVersionUID = 0x01;

	/**
	 * Time Stamp the object with primarily when it was created.
	 */
	private long m_timestamp;
	
	public TimeStamped() {
		// The resolution is milliseconds, so objects created in the same millisecond get equal
		// timestamps.
		m_timestamp = System.currentTimeMillis();
	}
	
	/**
	 * Time Stamp the object with the specified it. This can be used to 
	 * restore the object
	 * @param timestamp
	 */
	public TimeStamped(long timestamp) {
		m_timestamp = timestamp;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		return 0;
	}	

	/* (non-Javadoc)
	 * @see oracle.oats.utilities.ITimestamped#getTimeStamp()
	 */
	public long getTimeStamp() {
		return m_timestamp;
	}

	/* (non-Javadoc)
	 * @see oracle.oats.utilities.ITimestamped#setTimeStamp(long)
	 */
	public void setTimeStamp(long timestamp) {
		m_timestamp = timestamp;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Orders by timestamp alone, so equal times compare as 0. Long.compare avoids the overflow
		// a subtraction could give.
		if (o instanceof ITimestamped) {
			return Long.compare(getTimeStamp(), ((ITimestamped)o).getTimeStamp());
		}               
		throw new ClassCastException();
	}

	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("<TimeStamped time=\""); //$NON-NLS-1
		buffer.append(m_timestamp);
		buffer.append("\" />");
		return buffer.toString();
	}
}
