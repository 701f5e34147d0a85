/*
 * Runs scheduled work on the thread that submits it rather than on a pool. Direct scheduling runs
 * the task at once, sleeping the caller first when there is a delay. Each worker keeps a priority
 * queue. The enqueue call that finds wip at zero drains the queue on its own thread, while calls
 * made during that drain, including calls from inside a running task, only add entries for the
 * loop to pick up. Delayed worker tasks are wrapped so that, when polled, they sleep until due.
 */
package scheduling;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import java.util.Objects;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import rx.plugins.RxErrorHandler;
import io.reactivex.Scheduler;

/**
 * Runs tasks on the calling thread, ordered by due time and then by submission order.
 */
public final class TrampolineScheduler extends Scheduler {

    public static final TrampolineScheduler instance;

    @Override
    public final Disposable scheduleDirect(Runnable runnable) {
        Objects.requireNonNull(runnable, "run is null");
        runnable.run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public final Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // The caller's thread blocks for the whole delay; a zero or negative delay does not sleep.
        // An interrupt restores the flag, reports the error and skips the task.
        try {
            unit.sleep(delay);
            Objects.requireNonNull(run, "run is null");
            run.run();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            RxErrorHandler.reportError(e);
        }
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public final Scheduler.Worker createWorker() {
        return new TrampolineWorker();
    }

    public static final class SleepingRunnable implements Runnable
    {
        public final Runnable task;
        public final TrampolineWorker worker;
        public final long execTime;

        public SleepingRunnable(Runnable task, TrampolineWorker worker, long execTime) {
            this.task = task;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public final void run() {
            // Sleeping happens on the draining thread, so later entries wait too. The second
            // disposed check drops the task if the worker was disposed during the sleep, and an
            // interrupt drops it as well.
            if (!worker.disposed) {
                long timeNow = worker.now(TimeUnit.MILLISECONDS);
                long execTime = this.execTime;
                if (execTime > timeNow) {
                    try {
                        Thread.sleep(execTime - timeNow);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        RxErrorHandler.reportError(e);
                        return;
                    }
                }

                if (!worker.disposed) {
                    task.run();
                }
            }
        }
    }

    public static final class TimedRunnable implements Comparable
    {
        public final Runnable task;
        public final long time;
        public final int sequence;
        public volatile boolean disposed;
        public TimedRunnable(Runnable task, Long time, int sequence) {
            this.task = task;
            this.time = time;
            this.sequence = sequence;
        }

        @Override
        public final int compareTo(Object o)
        {
            TimedRunnable that = (TimedRunnable) o;
            long thisTime = this.time;
            long thatTime = that.time;
            // The earlier time wins, and equal times fall back to sequence, so of two tasks due at
            // 1000 ms with sequences 3 and 5, sequence 3 runs first.
            int result = (thisTime < thatTime)? -1 : ((this.time == thatTime)? 0 : 1);
            if (result == 0) {
                int thisSequence = this.sequence;
                int thatSequence = that.sequence;
                result = (thisSequence < thatSequence)? -1 : ((thisSequence == thatSequence)? 0 : 1);
            }
            return result;
        }
    }

    public static final class TrampolineWorker extends Scheduler.Worker
    {
        public final PriorityBlockingQueue<TimedRunnable> queue;

        /**
         * Counts enqueue calls the drain loop has not yet accounted for; a nonzero value means
         * some thread is draining.
         */
        public final AtomicInteger wip;
        public volatile boolean disposed;
        public final AtomicInteger counter;
        public TrampolineWorker() {
            this.queue = new PriorityBlockingQueue();
            this.wip = new AtomicInteger();
            this.counter = new AtomicInteger();
        }

        @Override
        public final Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            // For example, now at 5000 ms and a 2 second delay give a due time of 7000 ms, which
            // also sets the entry's place in the queue.
            long time = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);
            return enqueue(new SleepingRunnable(run, this, time), time);
        }

        public final Disposable enqueue(Runnable run, long time) {
            EmptyDisposable empty = EmptyDisposable.INSTANCE;
            if (disposed) {
                return empty;
            }
            // Sequences start at 1 and break ties between entries due at the same time.
            TimedRunnable timedRunnable = new TimedRunnable(run, time, counter.incrementAndGet());
            queue.add(timedRunnable);

            // Only the first caller drains the queue; later callers just add to it
            if (wip.getAndIncrement() == 0) {
                int missed = 1;

                while (!disposed) {
                    TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        // When the queue looks empty, missed is subtracted from wip. If another
                        // thread enqueued meanwhile, wip was 2 and drops to 1, and the loop polls
                        // again; only a result of 0 ends the drain.
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return empty;
                        }
                        continue;
                    }
                    if (!polled.disposed) {
                        polled.task.run();
                    }
                }
                // Reached only after dispose, and the pending entries are discarded.
                queue.clear();
                return empty;
            }
            // A caller that did not drain gets a handle that cancels its entry; the draining
            // caller's own entry was already taken during the drain.
            return Disposables.fromRunnable(new RemoveFromQueue(timedRunnable));
        }

        @Override
        public final Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public final void dispose() {
            disposed = true;
        }

        @Override
        public final boolean isDisposed() {
            return disposed;
        }

        /**
         * Marks the task as disposed and removes it from the queue.
         */
        public final class RemoveFromQueue implements Runnable
        {
            public final TimedRunnable timedRunnable;
            public RemoveFromQueue(TimedRunnable timedRunnable) {
                this.timedRunnable = timedRunnable;
            }

            @Override
            public final void run() {
                // The flag stops the drain loop from running an entry it polled before remove
                // could take it out.
                timedRunnable.disposed = true;
                queue.remove(timedRunnable);
            }
        }
    }

    static {
        instance = new TrampolineScheduler();
    }
}
