/*
 * Extends AtomicInteger with add operations that bring any result outside lowerBound inclusive to
 * upperBound exclusive back inside, either by wrapping around or by clamping. Each bounded method
 * snapshots both bounds, computes the next value in wrap and retries compareAndSet until no other
 * thread changed the value meanwhile; the inherited unbounded methods ignore the bounds.
 */
package oracle.oats.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

import oracle.oats.utilities.MathUtils;

public class BoundedAtomicInteger extends AtomicInteger
{
  private static final long serialVersionUID = 1L;

  /**
   * True wraps out-of-range results around the range; false clamps them to its ends.
   */
  private final boolean wrapOrTruncate;

  private volatile int lowerBound;
  private volatile int upperBound;

  public BoundedAtomicInteger(int lowerBound, int upperBound, boolean wrapOrTruncate)
  {
    if (lowerBound > upperBound)
      throw new IllegalArgumentException("lowerBound > upperBound");
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.wrapOrTruncate = wrapOrTruncate;
  }

  public BoundedAtomicInteger(int initialValue, int lowerBound, int upperBound, boolean wrapOrTruncate)
  {
    super(initialValue);
    if (lowerBound > upperBound)
      throw new IllegalArgumentException("lowerBound > upperBound");
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.wrapOrTruncate = wrapOrTruncate;
  }

  public int addAndGetBounded(int delta)
  {
    // Bounds are read once so every retry of the loop uses the same pair, even if a setter runs
    // meanwhile.
    int lb = lowerBound;
    int ub = upperBound;

    for (;;)
    {
      int current = get();
      int next = wrap(current, delta, lb, ub);
      if (compareAndSet(current, next))
        return next;
    }
  }

  public int decrementAndGetBounded()
  {
    return addAndGetBounded(-1);
  }

  public int getAndAddBounded(int delta)
  {
    int lb = lowerBound;
    int ub = upperBound;

    for (;;)
    {
      int current = get();
      int next = wrap(current, delta, lb, ub);
      if (compareAndSet(current, next))
        return current;
    }
  }

  public int getAndDecrementBounded()
  {
    return getAndAddBounded(-1);
  }

  public int getAndIncrementBounded()
  {
    return getAndAddBounded(1);
  }

  public int getLowerBound()
  {
    return lowerBound;
  }

  public int getUpperBound()
  {
    return upperBound;
  }

  public int incrementAndGetBounded()
  {
    return addAndGetBounded(1);
  }

  public void setLowerBound(int lowerBound)
  {
    this.lowerBound = lowerBound;
  }

  public void setUpperBound(int upperBound)
  {
    this.upperBound = upperBound;
  }

  private int wrap(int current, int delta, int lowerBound, int upperBound)
  {
    // A zero delta leaves the value as is, even if it lies outside the bounds.
    if (delta == 0)
      return current;
    int newValue = MathUtils.addNoWrap(current, delta);
    if (wrapOrTruncate)
    {
      // With bounds 0 and 10, 8 + 5 = 13 wraps to 0 + 3 % 10 = 3, and 1 - 3 = -2 wraps to 9 - 1 %
      // 10 = 8; equal bounds make the modulus divide by zero.
      if (newValue >= upperBound)
        return lowerBound + (newValue - upperBound) % (upperBound - lowerBound);
      else if (newValue < lowerBound)
        return upperBound - 1 - (lowerBound - newValue - 1) % (upperBound - lowerBound);
    }
    else
    {
      // Clamping turns 13 into 9 and -2 into 0 for bounds 0 and 10.
      if (newValue >= upperBound)
        return upperBound - 1;
      else if (newValue < lowerBound)
        return lowerBound;
    }
    return newValue;
  }
}
