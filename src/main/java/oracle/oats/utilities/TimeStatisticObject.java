/*
 * Accumulates counts, durations and data-point sizes of events under one name, keeping all-time
 * figures beside a since-reset window. Timed events run from start to end, while insert counts an
 * event without timing it, optionally with a data-point count. The window rolls over only inside
 * checkTime, which start and insert call, so a quiet statistic keeps its old since-reset values
 * until the next such call. Mutators and most getters are synchronized on the instance, and
 * toString lists every readable bean property by reflection.
 */
package oracle.oats.utilities;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Date;

public class TimeStatisticObject {
	String name = null;
	
	/**
	 * Zero means no timed event is open; start overwrites it, so only one timed event per object
	 * is tracked at a time.
	 */
	long eventStartTime = 0;
	Date eventResetTime = null;
	/**
	 * Millisecond copy of eventResetTime that checkTime measures the window against.
	 */
	long eventResetTimeInMilliSeconds = 0;
	Date statisticCreateTime = null;
	
	long numOfEvents = 0;
	long numOfEventsSinceReset = 0;
	long totalEventTime = 0;
	long totalEventTimeSinceReset = 0;
	long maxEventTime = 0;
	long maxEventTimeSinceReset = 0;
	/**
	 * The minimum fields start at Long.MAX_VALUE so the first sample always replaces them; their
	 * getters report that sentinel as 0.
	 */
	long minEventTime = Long.MAX_VALUE;
	long minEventTimeSinceReset = Long.MAX_VALUE;
	
	long totalEventDataPoints = 0;
	long totalEventDataPointsSinceReset = 0;
	long maxEventDataPoints = 0;
	long maxEventDataPointsSinceReset = 0;
	long minEventDataPoints = Long.MAX_VALUE;
	long minEventDataPointsSinceReset = Long.MAX_VALUE;
	
	/**
	 * Window length of 600000 ms; the public setter and getter work in whole seconds.
	 */
	long resetAfterNumOfMilliSeconds = 1000*60*10;// default to 10 minutes
	
	public TimeStatisticObject(String name) {
		this.name = name;
		reset();
	}
	
	public String getName() {
		return name;
	}
	
	public String getEventStartTime() {
		return (eventStartTime != 0 ? (new Date(eventStartTime)).toString() : ""); //$NON-NLS-1$
	}
	
	public String getResetTime() {
		return (eventResetTime != null ? eventResetTime.toString() : ""); //$NON-NLS-1$
	}

	public synchronized void start() {
		// checkTime runs first, so an expired window is cleared before this event can be counted
		// in it.
		eventStartTime = checkTime();
	}
	
	public synchronized void end() {
		if (eventStartTime != 0) {
			// Taken straight from the clock rather than through checkTime, so end never rolls the
			// window; start at 1000 and end at 1250 adds 250 to both totals and one to both
			// counts.
			long diff = (new Date()).getTime() - eventStartTime;
			
			if (diff > maxEventTime) {
				maxEventTime = diff;
			}
			if (diff < minEventTime) {
				minEventTime = diff;
			}
	
			if (diff > maxEventTimeSinceReset) {
				maxEventTimeSinceReset = diff;
			}
			if (diff < minEventTimeSinceReset) {
				minEventTimeSinceReset = diff;
			}
			
			totalEventTime += diff;
			totalEventTimeSinceReset += diff;

			numOfEvents++;
			numOfEventsSinceReset++;
			
			eventStartTime = 0;
		}
	}
	
	/**
	 * Counts an event without adding time, so time averages include it: one timed 300 ms event
	 * plus one insert gives an average of 150.
	 */
	public synchronized void insert() {
		checkTime();
		numOfEvents++;
		numOfEventsSinceReset++;
	}
	
	/**
	 * Data-point averages divide by numOfEvents, which also counts timed events from end, so
	 * mixing both kinds lowers the data-point average.
	 */
	public synchronized void insert(int dataPoints) {
		insert();
		totalEventDataPoints += dataPoints;
		totalEventDataPointsSinceReset += dataPoints;
		
		if (dataPoints < minEventDataPoints) {
			minEventDataPoints = dataPoints;
		}
		if (dataPoints > maxEventDataPoints) {
			maxEventDataPoints = dataPoints;
		}
		
		if (dataPoints < minEventDataPointsSinceReset) {
			minEventDataPointsSinceReset = dataPoints;
		}
		if (dataPoints > maxEventDataPointsSinceReset) {
			maxEventDataPointsSinceReset = dataPoints;
		}
	}
	
	public synchronized long getNumOfEventsSinceReset() {
		return numOfEventsSinceReset;
	}
	
	public synchronized long getNumOfEvents() {
		return numOfEvents;
	}
	
	public synchronized long getEventTimeSinceReset() {
		return totalEventTimeSinceReset;
	}
	
	public synchronized long getTotalEventTime() {
		return totalEventTime;
	}
	
	public synchronized long getMaxEventTime() {
		return maxEventTime;
	}
	
	public synchronized long getMaxEventTimeSinceReset() {
		return maxEventTimeSinceReset;
	}
	
	public synchronized long getMinEventTimeSinceReset() {
		return (minEventTimeSinceReset == Long.MAX_VALUE? 0L : minEventTimeSinceReset);
	}
	
	public synchronized long getMinEventTime() {
		return (minEventTime == Long.MAX_VALUE? 0L : minEventTime);
	}
	
	public synchronized double getAvgEventTime() {
		// Returns 0 instead of dividing when nothing has been counted.
		return (numOfEvents != 0 ? (double)totalEventTime/(double)numOfEvents : 0);
	}
	
	public synchronized double getAvgEventTimeSinceReset() {
		return (numOfEventsSinceReset != 0 ? (double)totalEventTimeSinceReset/(double)numOfEventsSinceReset : 0);
	}
	
	public synchronized long getTotalEventDataPoints() {
		return totalEventDataPoints;
	}
	
	public synchronized long getTotalEventDataPointsSinceReset() {
		return totalEventDataPointsSinceReset;
	}
	
	public synchronized long getMaxEventDataPoints() {
		return maxEventDataPoints;
	}
	
	public synchronized long getMaxEventDataPointsSinceReset() {
		return maxEventDataPointsSinceReset;
	}
	
	public synchronized long getMinEventDataPointsSinceReset() {
		return (minEventDataPointsSinceReset == Long.MAX_VALUE? 0L : minEventDataPointsSinceReset);
	}
	
	public synchronized long getMinEventDataPoints() {
		return (minEventDataPoints == Long.MAX_VALUE? 0L : minEventDataPoints);
	}
	
	public synchronized double getAvgEventDataPoints() {
		return (numOfEvents != 0 ? (double)totalEventDataPoints/(double)numOfEvents : 0);
	}
	
	public synchronized double getAvgEventDataPointsSinceReset() {
		return (numOfEventsSinceReset != 0 ? (double)totalEventDataPointsSinceReset/(double)numOfEventsSinceReset : 0);
	}
	
	public synchronized long getResetAfterNumOfSeconds() {
		// Integer division; storing 90 seconds keeps 90000 ms and reads back 90.
		return resetAfterNumOfMilliSeconds/1000L;
	}
	
	public synchronized void setResetAfterNumOfSeconds(long resetAfterNumOfSeconds) {
		this.resetAfterNumOfMilliSeconds = resetAfterNumOfSeconds*1000L;
	}
	
	/**
	 * Clears all-time and window figures alike, cancels any open timed event and restarts the
	 * window now, so statisticCreateTime then holds the last reset rather than construction.
	 */
	public synchronized void reset() {
		statisticCreateTime = new Date();
		eventStartTime = 0;
		eventResetTime = statisticCreateTime;
		eventResetTimeInMilliSeconds = eventResetTime.getTime(); 

		numOfEvents = 0;
		numOfEventsSinceReset = 0;		
		totalEventDataPoints = 0;
		totalEventDataPointsSinceReset = 0;
		maxEventDataPoints = 0;
		maxEventDataPointsSinceReset = 0;
		minEventDataPoints = Long.MAX_VALUE;
		minEventDataPointsSinceReset = Long.MAX_VALUE;

		totalEventTime = 0;
		totalEventTimeSinceReset = 0;
		maxEventTime = 0;
		maxEventTimeSinceReset = 0;
		minEventTime = Long.MAX_VALUE;
		minEventTimeSinceReset = Long.MAX_VALUE;
	}
	
	public String toString() {
		return toString("; ");
	}
	
	public synchronized String toString(String separator) {
		StringBuilder buffer = new StringBuilder(512);
		try {
			// Introspector finds each getter, such as getNumOfEvents or getResetAfterNumOfSeconds,
			// and its value is printed as name=value followed by the separator.
			BeanInfo info = Introspector.getBeanInfo(this.getClass());
			PropertyDescriptor[] properties = info.getPropertyDescriptors();

			for (int i = 0; i < properties.length; i++) {
                Method getMethod = properties[i].getReadMethod();
                if (getMethod != null) {
                    String name = properties[i].getName();
                    if (name != null && !name.equals("class")) {
                        buffer.append(name); //$NON-NLS-1

                        buffer.append("="); //$NON-NLS-1

                        buffer.append(getMethod.invoke(this).toString()); // $NON-NLS-1$

                        buffer.append(separator); // $NON-NLS-1$
                    }
                }
			}
		} 
		catch (Exception exp) {
			// Any failure, such as a null property value, ends the listing and appends the
			// exception after what was already written.
			buffer.append(separator);
			buffer.append("An Exception occurs:"); //$NON-NLS-1
			buffer.append(exp.toString());
		}

		return buffer.toString();
	}
	
	private synchronized long checkTime() {
		Date curTime = new Date();
		long time = curTime.getTime();
		
		// At the boundary the window clears: reset at 0 with the default length, a call at 600000
		// clears it; the new window starts at this call time, not at the boundary, and all-time
		// figures are untouched.
		if ((time - eventResetTimeInMilliSeconds) >= resetAfterNumOfMilliSeconds) {
			numOfEventsSinceReset = 0;
			totalEventDataPointsSinceReset = 0;
			maxEventDataPointsSinceReset = 0;
			minEventDataPointsSinceReset = Long.MAX_VALUE;
			totalEventTimeSinceReset = 0;
			maxEventTimeSinceReset = 0;
			minEventTimeSinceReset = Long.MAX_VALUE;
			eventResetTime = curTime;
			eventResetTimeInMilliSeconds = time;
		}
		
		return time;
	}
}
