/*
 * Extends AtomicLong so that bounded adds keep their results between lowerBound inclusive and
 * upperBound exclusive, wrapping or clamping any result that falls outside. The bounded methods
 * take one snapshot of both bounds, compute the candidate in wrap, and loop on compareAndSet until
 * it succeeds against an unchanged value; plain AtomicLong methods bypass the bounds.
 */
package oracle.oats.concurrent;

import java.util.concurrent.atomic.AtomicLong;

import oracle.oats.utilities.MathUtils;

public class BoundedAtomicLong extends AtomicLong
{
  private static final long serialVersionUID = 1L;

  /**
   * True wraps out-of-range results around the range; false clamps them to its ends.
   */
  private final boolean wrapOrTruncate;

  private volatile long lowerBound;
  private volatile long upperBound;

  public BoundedAtomicLong(long lowerBound, long upperBound, boolean wrapOrTruncate)
  {
    if (lowerBound > upperBound)
      throw new IllegalArgumentException("lowerBound > upperBound");
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.wrapOrTruncate = wrapOrTruncate;
  }

  public BoundedAtomicLong(long initialValue, long lowerBound, long upperBound, boolean wrapOrTruncate)
  {
    super(initialValue);
    if (lowerBound > upperBound)
      throw new IllegalArgumentException("lowerBound > upperBound");
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.wrapOrTruncate = wrapOrTruncate;
  }

  public long addAndGetBounded(long delta)
  {
    // Bounds are read once so every retry of the loop uses the same pair, even if a setter runs
    // meanwhile.
    long lb = lowerBound;
    long ub = upperBound;

    for (;;)
    {
      long current = get();
      long next = wrap(current, delta, lb, ub);
      if (compareAndSet(current, next))
        return next;
    }
  }

  public long decrementAndGetBounded()
  {
    return addAndGetBounded(-1L);
  }

  public long getAndAddBounded(long delta)
  {
    long lb = lowerBound;
    long ub = upperBound;

    for (;;)
    {
      long current = get();
      long next = wrap(current, delta, lb, ub);
      if (compareAndSet(current, next))
        return current;
    }
  }

  public long getAndDecrementBounded()
  {
    return getAndAddBounded(-1L);
  }

  public long getAndIncrementBounded()
  {
    return getAndAddBounded(1L);
  }

  public long getLowerBound()
  {
    return lowerBound;
  }

  public long getUpperBound()
  {
    return upperBound;
  }

  public long incrementAndGetBounded()
  {
    return addAndGetBounded(1L);
  }

  public void setLowerBound(long lowerBound)
  {
    this.lowerBound = lowerBound;
  }

  public void setUpperBound(long upperBound)
  {
    this.upperBound = upperBound;
  }

  private long wrap(long current, long delta, long lowerBound, long upperBound)
  {
    // A zero delta leaves the value as is, even if it lies outside the bounds.
    if (delta == 0L)
      return current;
    long newValue = MathUtils.addNoWrap(current, delta);
    if (wrapOrTruncate)
    {
      // With bounds -5 and 5, 4 + 3 = 7 wraps to -5 + 2 % 10 = -3, and -5 - 1 = -6 wraps to 4 - 0
      // % 10 = 4; equal bounds make the modulus divide by zero.
      if (newValue >= upperBound)
        return lowerBound + (newValue - upperBound) % (upperBound - lowerBound);
      else if (newValue < lowerBound)
        return upperBound - 1L - (lowerBound - newValue - 1L) % (upperBound - lowerBound);
    }
    else
    {
      // Clamping turns 7 into 4 and -6 into -5 for bounds -5 and 5.
      if (newValue >= upperBound)
        return upperBound - 1L;
      else if (newValue < lowerBound)
        return lowerBound;
    }
    return newValue;
  }
}
