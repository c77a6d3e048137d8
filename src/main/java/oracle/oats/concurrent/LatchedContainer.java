/*
 * One-shot handoff: a producer calls set with either a result or a throwable, releasing the
 * count-one latch, and getInternal waits up to the timeout, then rethrows the throwable or returns
 * the result.
 */
package oracle.oats.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LatchedContainer<O, T extends Throwable> extends CountDownLatch
{
  private O obj;
  private T t;

  public LatchedContainer()
  {
    super(1);
  }

  protected final O getInternal(TimeUnit unit, long timeout) throws TimeoutException, InterruptedException, T
  {
    if (!await(timeout, unit))
    {
      throw new TimeoutException("failed to obtain databank provider");
    }
    // A stored throwable takes precedence over a stored result.
    if (t != null)
    {
      throw t;
    }
    return obj;
  }

  public final O set(O obj)
  {
    this.obj = obj;
    // The field is written before countDown, which the latch orders before any await that returns.
    countDown();
    return obj;
  }

  public final void set(T t)
  {
    this.t = t;
    countDown();
  }
}
