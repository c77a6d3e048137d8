package oracle.oats.utilities;

import java.util.Comparator;

/**
 * Compares two objects (such as property keys) by their string values.
 */
public class StringComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		return String.valueOf(o1).compareTo(String.valueOf(o2));
	}
}
