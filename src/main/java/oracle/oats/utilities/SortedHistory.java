/*
 * Keeps ITimestamped items in a synchronized TreeSet ordered by their compareTo, so items that
 * compare equal are stored once, and answers tailSet queries for what sorts at or after a given
 * item.
 */
package oracle.oats.utilities;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SortedHistory implements ISortedHistory {
	SortedSet<ITimestamped> items = Collections.synchronizedSortedSet(new TreeSet<ITimestamped>());

	public boolean isAnythingHappenedAfter(ITimestamped timestamp) {
		SortedSet<ITimestamped> tail = items.tailSet(timestamp); 
		// tailSet includes the probe itself when it is stored, so one entry is discounted: with
		// items at 5 and 9, probing 9 gives a tail of one and returns false.
		if (tail.size() > (items.contains(timestamp) ? 1 : 0)) {
			return true;
		}
		return false;
	}
	
	public void addTimestampedItem(ITimestamped object) {
		items.add(object);
	}
	
	public ITimestamped[] getTimestampedItemAfter(ITimestamped timestamp) {
		Set<ITimestamped> tail = items.tailSet(timestamp);
		return tail.toArray(new ITimestamped[0]);
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		ITimestamped [] nodes = items.toArray(new ITimestamped[0]);
		
		buffer.append("<SortedHistory>"); //$NON-NLS-1
		for (int i=0; i<nodes.length; ++i) {
			buffer.append(nodes[i]);
		}
		buffer.append("</SortedHistory>"); //$NON-NLS-1
		return buffer.toString();
	}
}
