package oracle.oats.utilities;

import java.util.Date;

/**
 * <p>
 * <b>Title:</b> VBToJava
 * </p>
 */
public class VBToJava
{
	/**
	 * 86400 seconds.
	 */
	static private int SECONDS_PER_DAY = 60 * 60 * 24;
	
	// 1/1/70 is the Java Epoch date
	// 12/30/1899 is the VB Epoch date
	// so we get 25569 days difference
	static private int DAYS_TO_EPOCH = 25569;
	
	/**
	 * VB dates are measured in days since start of epoch date in a double format. Java dates are
	 * measured in milliseconds directly and a long.
	 * 
	 * @param absolute
	 *           If true, the value is a date relative to the VB epoch; otherwise a duration.
	 * @param vbdatedouble
	 * @return The milliseconds value, or 0 if vbdatedouble is 0.
	 */
	static public long convertVBDateDoubleToJavaLong(boolean absolute, double vbdatedouble)
	{
		// A VB value of 0 returns 0 even when absolute is true, rather than being shifted by
		// DAYS_TO_EPOCH.
		if (vbdatedouble == 0)
		{
			return 0;
		}
		
		if (absolute)
		{
			vbdatedouble -= DAYS_TO_EPOCH;
		}
		// Example: 1.5 days gives 1.5 * 86400 * 1000 = 129600000 ms. In absolute mode, 25570 gives
		// 86400000.
		return Math.round(vbdatedouble * SECONDS_PER_DAY * 1000);
	}
	
	static public double convertJavaLongToVBDateDouble(boolean absolute, long javaDateLong)
	{
		if (absolute)
		{
			// This is the inverse of the conversion above: 86400000 ms in absolute mode gives 1 +
			// 25569 = 25570.
			double daysSinceEpoch = ((javaDateLong / 1000.0) / SECONDS_PER_DAY);
			return daysSinceEpoch + DAYS_TO_EPOCH;
		}
		else
		{
			return ((javaDateLong / 1000.0) / SECONDS_PER_DAY);
		}
	}
	
	public static void main(String []args)
	{
		long m2 = 36007000l;
		double d = convertJavaLongToVBDateDouble(false, m2);
		long m1 = convertVBDateDoubleToJavaLong(false, d);
		System.out.println(m1);
		System.out.println(m2);
		
		m2 = 36007000l + System.currentTimeMillis();
		d = convertJavaLongToVBDateDouble(true, m2);
		m1 = convertVBDateDoubleToJavaLong(true, d);
		System.out.println(m1);
		System.out.println(m2);
		System.out.println(new Date(m1));
		System.out.println(new Date(m2));
		
		m2 = convertVBDateDoubleToJavaLong(true, 37854.5242592593);
		System.out.println(new Date(m2));
		
	}
}
