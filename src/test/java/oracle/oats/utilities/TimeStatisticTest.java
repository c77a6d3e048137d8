package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimeStatisticTest {

	@Test
	void countsEventsAndDataPoints() throws Exception {
		assertNull(TimeStatistic.getTimeStatisticObject("downloads", false));
		TimeStatisticObject stat = TimeStatistic.getTimeStatisticObject("downloads", true);
		assertSame(stat, TimeStatistic.getTimeStatisticObject("downloads", false));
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
		assertEquals(stat.getMaxEventTime(), stat.getMinEventTime());
		assertTrue(stat.toString().contains("numOfEvents=3"));
		stat.reset();
		assertEquals(0, stat.getNumOfEventsSinceReset());
		TimeStatistic.removeTimeStatisticObject("downloads");
		assertFalse(TimeStatistic.getStatistics().containsKey("downloads"));
	}

	@Test
	void historyAnswersWhatHappenedAfter() {
		SortedHistory history = new SortedHistory();
		history.addTimestampedItem(new TimeStamped(30));
		history.addTimestampedItem(new TimeStamped(10));
		history.addTimestampedItem(new TimeStamped(20));
		assertTrue(history.isAnythingHappenedAfter(new TimeStamped(25)));
		assertFalse(history.isAnythingHappenedAfter(new TimeStamped(31)));
		ITimestamped[] after = history.getTimestampedItemAfter(new TimeStamped(15));
		assertEquals(2, after.length);
		assertEquals(20, after[0].getTimeStamp());
		assertEquals("<SortedHistory><TimeStamped time=\"10\" /><TimeStamped time=\"20\" /><TimeStamped time=\"30\" /></SortedHistory>",
				history.toString());
	}
}
