/*
 * Checks the named TimeStatistic registry and the counters of a TimeStatisticObject, then the
 * ordering of SortedHistory. A lookup with false only finds an entry, while a lookup with true
 * creates and stores it. Later lookups return that same object until removeTimeStatisticObject
 * drops it.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimeStatisticTest {

	@Test
	void countsEventsAndDataPoints() throws Exception {
		assertNull(TimeStatistic.getTimeStatisticObject("downloads", false));
		TimeStatisticObject stat = TimeStatistic.getTimeStatisticObject("downloads", true);
		assertSame(stat, TimeStatistic.getTimeStatisticObject("downloads", false));
		// insert records an event with a data-point count, and the start/end pair records one
		// timed event. That makes three events, with points 5 + 3 = 8.
		stat.insert(5);
		stat.insert(3);
		stat.start();
		Thread.sleep(20);
		stat.end();
		assertEquals(3, stat.getNumOfEvents());
		assertEquals(8, stat.getTotalEventDataPoints());
		assertEquals(3, stat.getMinEventDataPoints());
		assertEquals(5, stat.getMaxEventDataPoints());
		assertTrue(stat.getMaxEventTime() >= 20);
		// There is only one timed event, so the shortest and longest event times are the same
		// value.
		assertEquals(stat.getMaxEventTime(), stat.getMinEventTime());
		assertTrue(stat.toString().contains("numOfEvents=3"));
		// reset clears the since-reset event count and brings the data-point minimum and maximum
		// back to 0.
		stat.reset();
		assertEquals(0, stat.getNumOfEventsSinceReset());
		assertEquals(0, stat.getMaxEventDataPoints());
		assertEquals(0, stat.getMinEventDataPoints());
		stat.insert(100);
		stat.insert(7);
		stat.setResetAfterNumOfSeconds(0); // the next event begins a new reset period
		stat.insert(20);
		stat.setResetAfterNumOfSeconds(600);
		// The new period begins at the insert of 20, so only 20 and 40 count toward the
		// since-reset values; 100 and 7 fall in the earlier period.
		stat.insert(40);
		assertEquals(40, stat.getMaxEventDataPointsSinceReset());
		assertEquals(20, stat.getMinEventDataPointsSinceReset());
		TimeStatistic.removeTimeStatisticObject("downloads");
		assertFalse(TimeStatistic.getStatistics().containsKey("downloads"));
	}

	@Test
	void historyAnswersWhatHappenedAfter() {
		SortedHistory history = new SortedHistory();
		// Items are added out of order, and the history keeps them sorted by timestamp, as the
		// toString check at the end shows.
		history.addTimestampedItem(new TimeStamped(30));
		history.addTimestampedItem(new TimeStamped(10));
		history.addTimestampedItem(new TimeStamped(20));
		assertTrue(history.isAnythingHappenedAfter(new TimeStamped(25)));
		assertFalse(history.isAnythingHappenedAfter(new TimeStamped(31)));
		// Only items strictly later than 15 are returned, oldest first: 20, then 30.
		ITimestamped[] after = history.getTimestampedItemAfter(new TimeStamped(15));
		assertEquals(2, after.length);
		assertEquals(20, after[0].getTimeStamp());
		assertEquals("<SortedHistory><TimeStamped time=\"10\" /><TimeStamped time=\"20\" /><TimeStamped time=\"30\" /></SortedHistory>",
				history.toString());
	}
}
