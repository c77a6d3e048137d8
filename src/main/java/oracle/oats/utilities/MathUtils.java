package oracle.oats.utilities;

/**
 * 
 * Traditionally, in Java, the short type is limited to the range -32,768 to 32,767.
 * 
 * Manipulating values that are near the upper and lower bounds of short type 
 * can cause data to wrap around to the next padding after the boundary.
 * 
 * Failing to test unexpected data wrap-around can result in unexpected data 
 * being written to a database or downstream application. 
 * 
 * The class provides methods that operate on numbers and keep them 
 * inside the bounds defined by Max and Min boundaries of a type.    
 * 
 */
public class MathUtils
{
    /**
     * This method add fails i.e. 127 + 1 = 127
     * 
     * @param current
     * @param delta
     * @return returns max if over flow or min if underflow, else the new value
     */
    public static byte addNoWrap(byte current, byte delta)
    {
        // using a larger type to prevent wrap-around
        int newValue = current + delta;

        // A sum of two bytes, from -256 to 254, always fits in an int, so it can be compared
        // directly: 127 + 1 = 128 is clamped to 127.
        if (newValue > Byte.MAX_VALUE)
        {
            // does not exceed maximum value
            return Byte.MAX_VALUE;
        }
        else if (newValue < Byte.MIN_VALUE)
        {
            // does not go below minimum value
            return Byte.MIN_VALUE;
        }

        // The cast is exact because the value lies within byte range.
        return (byte) newValue;
    }

    /**
     * This method add fails i.e. 2147483647 + 1 = 2147483647
     * 
     * @param current
     * @param delta
     * @return returns max if over flow or min if underflow, else the new value
     */
    public static int addNoWrap(int current, int delta)
    {
        int newValue = current + delta;

        // Overflow is possible only when both operands share a sign, and the wrapped sum then has
        // the opposite sign: MAX_VALUE + 1 wraps negative. MIN_VALUE + MIN_VALUE wraps to exactly
        // 0, hence the >= 0 test below.
        if (delta > 0 && current > 0 && newValue < 0)
        {
            // does not exceed maximum value
            return Integer.MAX_VALUE;
        }
        else if (delta < 0 && current < 0 && newValue >= 0)
        {
            // does not go below minimum value
            return Integer.MIN_VALUE;
        }

        return newValue;
    }

    /**
     * This method add fails i.e. 9223372036854775807 + 1 = 9223372036854775807
     * 
     * @param current
     * @param delta
     * @return returns max if over flow or min if underflow, else the new value
     */
    public static long addNoWrap(long current, long delta)
    {
        long newValue = current + delta;

        // Same sign test as the int version: Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE and is
        // clamped back to MAX_VALUE.
        if (delta > 0 && current > 0 && newValue < 0)
        {
            // does not exceed maximum value
            return Long.MAX_VALUE;
        }
        else if (delta < 0 && current < 0 && newValue >= 0)
        {
            // does not go below minimum value
            return Long.MIN_VALUE;
        }

        return newValue;
    }

    /**
     * This method add fails i.e. 32767 + 1 = 32767
     * 
     * @param current
     * @param delta
     * @return returns max if over flow or min if underflow, else the new value
     */
    public static short addNoWrap(short current, short delta)
    {
        // using a larger type to prevent wrap-around
        int newValue = current + delta;

        // A sum of two shorts, from -65536 to 65534, always fits in an int: 32767 + 1 = 32768 is
        // clamped to 32767.
        if (newValue > Short.MAX_VALUE)
        {
            // does not exceed maximum value
            return Short.MAX_VALUE;
        }
        else if (newValue < Short.MIN_VALUE)
        {
            // does not go below minimum value
            return Short.MIN_VALUE;
        }

        return (short) newValue;
    }

}
