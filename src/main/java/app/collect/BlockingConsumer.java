package app.collect;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.CountDownLatch;

/**
 * Latch with a count of one, released by either accept or run.
 */
public final class BlockingConsumer
  extends CountDownLatch
  implements Consumer<Throwable>, Action
{
  public Throwable error;
  
  public BlockingConsumer()
  {
    super(1);
  }
  
  @Override
  public final void accept(Throwable value)
    throws Exception
  {
    // value may be null. It is stored before the latch opens.
    this.error = value;
    countDown();
  }
  
  @Override
  public final void run()
  {
    countDown();
  }
}
