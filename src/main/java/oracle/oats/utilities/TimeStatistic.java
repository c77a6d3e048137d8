package oracle.oats.utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TimeStatistic {

	static ConcurrentMap<String, TimeStatisticObject> statistic;
	
	static {
		statistic = new ConcurrentHashMap<String, TimeStatisticObject>();
	}
	

	/**
	 * Returns the time statistic object for the given name or null if the object does not exists
	 * or cannot created (if the create is set to false)
	 * 
	 * @param name
	 * @param create
	 * @return TimeStatisticObject
	 */
	public static TimeStatisticObject getTimeStatisticObject(String name, boolean create) {
		// A plain get serves existing entries. computeIfAbsent makes concurrent creators share one
		// instance. With create false, an unknown name returns null.
		TimeStatisticObject obj = statistic.get(name);
		if (obj == null && create) {
			obj = statistic.computeIfAbsent(name, TimeStatisticObject::new);
		}
		return obj;
	}
	
	public static void removeTimeStatisticObject(String name) {
		statistic.remove(name);
	}
	
	public static Map<String, TimeStatisticObject> getStatistics() {
		// A snapshot of the map. The statistic objects themselves are shared, not copied.
		return new HashMap<String, TimeStatisticObject>(statistic);
	}
}
