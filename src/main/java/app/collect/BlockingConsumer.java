package app.collect;

import util.tasks.CancelableTask;
import functions.GroupListCallbacks;

import java.util.concurrent.CountDownLatch;

/**
 * Latch with a count of one, released by either accept or run.
 */
public final class BlockingConsumer
  extends CountDownLatch
  implements GroupListCallbacks, CancelableTask
{
  public Throwable error;
  
  public BlockingConsumer()
  {
    super(1);
  }
  
  @Override
  public final void accept(Object value)
    throws Exception
  {
    // value must be a Throwable or null. It is stored before the latch opens.
    this.error = ((Throwable) value);
    countDown();
  }
  
  @Override
  public final void run()
  {
    countDown();
  }
}
