package oracle.oats.util;

import java.util.Date;

public final class TimeUtil {
	/**
	 * This method accepts a time in milliseconds and returns a nice string
	 * that can be placed in logs or other summary items.
	 * <P>
	 * 
	 * @param nTime
	 *            time in milliseconds.
	 * @return string in nice format.
	 * @see java.util.Date
	 */

	public static String UnixTimeToNiceString(long nTime) {

		Date myDate;

		try {
			myDate = new Date(nTime);
			return myDate.toString();
		} catch (Exception eX) {
			return "";
		}

	}

}
