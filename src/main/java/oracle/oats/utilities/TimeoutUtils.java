package oracle.oats.utilities;

import java.util.concurrent.TimeUnit;

public class TimeoutUtils {

    /*
     * Converts the timeout to the target unit, returning overflowValue when the
     * converted value does not fit into an int.
     */
    public static int truncatedTimeout(final long timeout, final TimeUnit sourceUnit, final TimeUnit toUnits, final int overflowValue) {
        // convert truncates toward zero, so 1,500 ms becomes 1 second. It saturates at the long
        // limits, which then fail the int range check.
        long units = toUnits.convert(timeout, sourceUnit);
        units = (units > Integer.MAX_VALUE || units < Integer.MIN_VALUE) ? overflowValue : units;
        return (int) units;
    }
}
