/*
 * Holds back the source's terminal signal and replays it on the given scheduler. A single
 * SequentialDisposable is handed downstream before the source is subscribed. It holds first the
 * upstream subscription and then the pending timer task, so one dispose cancels whichever stage is
 * current.
 */
package rx.single.operators;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.Scheduler;

/**
 * Signals success or failure of the source SingleSource after a specified delay.
 *
 * @param <T> the value type
 */
public final class SingleDelay<T> extends Single<T> {

    public final SingleSource<? extends T> source;

    public final long delay;

    public final TimeUnit unit;

    public final Scheduler scheduler;

    public final boolean delayError;

    public SingleDelay(SingleSource<? extends T> source, long delay, TimeUnit unit, Scheduler scheduler, boolean delayError) {
        this.source = source;
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
        this.delayError = delayError;
    }

    @Override
    public final void subscribeActual(SingleObserver<? super T> subscriber) {
        final SequentialDisposable sd = new SequentialDisposable();

        // onSubscribe must reach the downstream before the source is subscribed, because a
        // synchronous source could signal during subscribe.
        subscriber.onSubscribe(sd);

        source.subscribe(new DelayObserver(sd, subscriber));
    }

    public final class DelayObserver implements SingleObserver<T> {
        public final SequentialDisposable timer;
        public final SingleObserver<? super T> downstream;

        public DelayObserver(SequentialDisposable timer, SingleObserver<? super T> downstream) {
            this.timer = timer;
            this.downstream = downstream;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // replace swaps in the new disposable without disposing the previous one.
            DisposableHelper.replace(timer, d);
        }

        @Override
        public final void onSuccess(final T value) {
            // Putting the timer into the same container means a dispose after success cancels the
            // delayed delivery. For example, a 2-second delay turns a success at time t into
            // onSuccess at t + 2 s on the scheduler's thread.
            Disposable d = scheduler.scheduleDirect(new OnSuccessTask(value), delay, unit);
            DisposableHelper.replace(timer, d);
        }

        @Override
        public final void onError(final Throwable e) {
            // With delayError false the error is still scheduled, with zero delay, so it too
            // arrives through the scheduler rather than on the caller's thread.
            Disposable d = scheduler.scheduleDirect(new OnErrorTask(e), delayError ? delay : 0L, unit);
            DisposableHelper.replace(timer, d);
        }

        public final class OnSuccessTask implements Runnable {
            public final T value;

            public OnSuccessTask(T value) {
                this.value = value;
            }

            @Override
            public final void run() {
                downstream.onSuccess(value);
            }
        }

        public final class OnErrorTask implements Runnable {
            public final Throwable error;

            public OnErrorTask(Throwable error) {
                this.error = error;
            }

            @Override
            public final void run() {
                downstream.onError(error);
            }
        }
    }
}
