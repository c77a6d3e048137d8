/*
 * Checks saturating addition in MathUtils for int, long, byte and short. It also checks the wrap
 * and truncate modes of BoundedAtomicInteger and BoundedAtomicLong on the range 0 to 9. Finally it
 * checks TimeoutUtils.truncatedTimeout: 2 seconds become 2000 milliseconds, an overflowing
 * conversion returns the given -1, and a negative input given 0 returns 0.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import oracle.oats.concurrent.BoundedAtomicInteger;
import oracle.oats.concurrent.BoundedAtomicLong;

public class MathUtilsTest
{
    @Test
    public void saturatesWrapsAndTruncates()
    {
        // MAX_VALUE + 1 stays at MAX_VALUE instead of wrapping to MIN_VALUE, and -1 + MIN_VALUE
        // stays at MIN_VALUE.
        assertEquals(Integer.MAX_VALUE, MathUtils.addNoWrap(Integer.MAX_VALUE, 1));
        assertEquals(Integer.MIN_VALUE, MathUtils.addNoWrap(-1, Integer.MIN_VALUE));
        // MIN_VALUE + MIN_VALUE would wrap to 0 in plain int arithmetic but saturates at
        // MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, MathUtils.addNoWrap(Integer.MIN_VALUE, Integer.MIN_VALUE));
        // A sum inside the range passes through unchanged: -1 + -2 = -3.
        assertEquals(-3, MathUtils.addNoWrap(-1, -2));
        assertEquals(Long.MAX_VALUE, MathUtils.addNoWrap(Long.MAX_VALUE, Long.MAX_VALUE));
        assertEquals(Long.MIN_VALUE, MathUtils.addNoWrap(-1L, Long.MIN_VALUE));
        assertEquals(Long.MIN_VALUE, MathUtils.addNoWrap(Long.MIN_VALUE, Long.MIN_VALUE));
        // The byte and short overloads clamp at their own type's limits: 127 + 1 stays 127, and
        // -32768 - 1 stays -32768.
        assertEquals((byte) 127, MathUtils.addNoWrap((byte) 127, (byte) 1));
        assertEquals((short) -32768, MathUtils.addNoWrap((short) -32768, (short) -1));

        // wrap mode on [0, 10)
        BoundedAtomicInteger wrapped = new BoundedAtomicInteger(0, 0, 10, true);
        // 0 + (-10) = -10 wraps to 0, since -10 is a multiple of the range width 10.
        assertEquals(0, wrapped.addAndGetBounded(-10));
        // 0 - 1 wraps to 9, and 9 + 1 then wraps back to 0.
        assertEquals(9, wrapped.decrementAndGetBounded());
        assertEquals(0, wrapped.incrementAndGetBounded());
        // getAndAdd returns the old value 0 and stores 25 wrapped to 5.
        assertEquals(0, wrapped.getAndAddBounded(25));
        assertEquals(5, wrapped.get());
        BoundedAtomicLong wrappedLong = new BoundedAtomicLong(0L, 0L, 10L, true);
        assertEquals(0L, wrappedLong.addAndGetBounded(-10L));
        // 0 - 11 = -11 wraps to 9.
        assertEquals(9L, wrappedLong.addAndGetBounded(-11L));
        assertEquals(0L, wrappedLong.incrementAndGetBounded());

        // truncate mode on [0, 10)
        BoundedAtomicInteger truncated = new BoundedAtomicInteger(0, 10, false);
        // In truncate mode 0 - 5 stops at the lower bound 0.
        assertEquals(0, truncated.addAndGetBounded(-5));
        // 0 + MAX_VALUE stops at 9, the highest value below the exclusive upper bound, without
        // overflowing.
        assertEquals(9, truncated.addAndGetBounded(Integer.MAX_VALUE));
        BoundedAtomicLong truncatedLong = new BoundedAtomicLong(0L, 10L, false);
        // The long variant clamps the same way: 0 - 1 stays 0, and adding Long.MAX_VALUE stops at
        // 9.
        assertEquals(0L, truncatedLong.decrementAndGetBounded());
        assertEquals(9L, truncatedLong.addAndGetBounded(Long.MAX_VALUE));

        assertEquals(2000, TimeoutUtils.truncatedTimeout(2, TimeUnit.SECONDS, TimeUnit.MILLISECONDS, -1));
        // Long.MAX_VALUE days in milliseconds cannot fit in a long, so the given -1 comes back.
        assertEquals(-1, TimeoutUtils.truncatedTimeout(Long.MAX_VALUE, TimeUnit.DAYS, TimeUnit.MILLISECONDS, -1));
        assertEquals(0, TimeoutUtils.truncatedTimeout(-30, TimeUnit.DAYS, TimeUnit.MILLISECONDS, 0));
    }
}
