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

		try {
			return new Date(nTime).toString();
		} catch (Exception eX) {
			return "";
		}

	}

}
