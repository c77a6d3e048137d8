package oracle.oats.utilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties whose <code>store</code> writes the keys in the order of the given comparator.
 */
public class SortedProperties extends java.util.Properties {
	final static long serialVersionUID = 0x01;

	private final Comparator<Object> m_comparator;

	public SortedProperties(Comparator<Object> comparator) {
		m_comparator = comparator;
	}

	/**
	 * A sorted, read-only view of the entries at the time of the call;
	 * <code>store</code> walks it.
	 */
	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		Set<Map.Entry<Object, Object>> sorted = new TreeSet<Map.Entry<Object, Object>>(
				(e1, e2) -> m_comparator.compare(e1.getKey(), e2.getKey()));
		sorted.addAll(super.entrySet());
		return Collections.unmodifiableSet(sorted);
	}
}
