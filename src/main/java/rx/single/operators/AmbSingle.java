/*
 * Subscribes to every source and relays the first terminal signal, success or error, from
 * whichever source produces it, then cancels the rest. Sources come from the array or, when that
 * is null, are copied out of the iterable at subscription time. All per-source observers share one
 * CompositeDisposable, which is also what the downstream receives for cancelling. They also share
 * one AtomicBoolean that lets at most one of them win.
 */
package rx.single.operators;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.CommonUtils;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import rx.plugins.RxErrorHandler;

public final class AmbSingle<T> extends Single<T> {

    public final SingleSource<? extends T>[] sources;

    public final Iterable<? extends SingleSource<? extends T>> sourcesIterable;

    public AmbSingle(SingleSource<? extends T>[] sources, Iterable<? extends SingleSource<? extends T>> sourcesIterable) {
        this.sources = sources;
        this.sourcesIterable = sourcesIterable;
    }

    @Override
    public final void subscribeActual(final SingleObserver<? super T> observer) {
        SingleSource<? extends T>[] sources = this.sources;
        int count;
        if (sources == null) {
            // Copying starts with eight slots and grows by a quarter whenever it is full: 8, 10,
            // 12, 15, 18.
            sources = new SingleSource[8];
            try {
                count = 0;
                for (SingleSource<? extends T> element : sourcesIterable) {

                    if (element == null) {
                        NullPointerException e = new NullPointerException("One of the sources is null");
                        // A null element ends the subscription before any source is subscribed;
                        // onSubscribe must come before onError, so an empty disposable is
                        // supplied.
                        observer.onSubscribe(EmptyDisposable.INSTANCE);
                        observer.onError(e);
                        return;
                    }

                    if (count == sources.length) {
                        final SingleSource<? extends T>[] grown = new SingleSource[(count >> 2) + count];
                        System.arraycopy(sources, 0, grown, 0, count);
                        sources = grown;
                    }
                    sources[count++] = element;
                }
            } catch (Throwable e) {
                CommonUtils.rethrowFatal(e);
                observer.onSubscribe(EmptyDisposable.INSTANCE);
                observer.onError(e);
                return;
            }
        } else {
            count = sources.length;
        }

        // With zero sources the loop below subscribes nothing, so the downstream receives only
        // onSubscribe.
        final AtomicBoolean winner = new AtomicBoolean();
        final CompositeDisposable set = new CompositeDisposable();

        // The downstream gets the shared set before any source is subscribed, so it can cancel
        // while the loop is still subscribing sources.
        observer.onSubscribe(set);

        for (int i = 0; i < count; i++) {
            final SingleSource<? extends T> s = sources[i];

            // A source that succeeds or fails synchronously inside subscribe disposes the set, and
            // this check then stops the remaining sources from being subscribed.
            if (set.isDisposed()) {
                return;
            }

            if (s == null) {
                set.dispose();
                Throwable e = new NullPointerException("One of the sources is null");
                // Another source may already have won synchronously. In that case this error
                // cannot reach the downstream, so it goes to the global handler.
                if (winner.compareAndSet(false, true)) {
                    observer.onError(e);
                } else {
                    RxErrorHandler.reportError(e);
                }
                return;
            }

            s.subscribe(new AmbObserver<T>(observer, set, winner));
        }

    }

    public static final class AmbObserver<T> implements SingleObserver<T> {

        public final SingleObserver<? super T> downstream;

        public final CompositeDisposable arbiter;

        public final AtomicBoolean done;

        public Disposable upstreamDisposable;

        public AmbObserver(SingleObserver<? super T> actual, CompositeDisposable arbiter, AtomicBoolean done) {
            this.downstream = actual;
            this.arbiter = arbiter;
            this.done = done;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // The handle is kept so that the winning observer can remove its own upstream from the
            // shared set before disposing the set.
            upstreamDisposable = d;
            arbiter.add(d);
        }

        @Override
        public final void onSuccess(T value) {
            // Only the first source to signal flips the flag. Later successes are dropped
            // silently, while later errors are reported in onError below.
            if (done.compareAndSet(false, true)) {
                arbiter.remove(upstreamDisposable);
                arbiter.dispose();

                downstream.onSuccess(value);
            }
        }

        @Override
        public final void onError(Throwable e) {
            if (done.compareAndSet(false, true)) {
                arbiter.remove(upstreamDisposable);
                arbiter.dispose();

                downstream.onError(e);
            } else {
                RxErrorHandler.reportError(e);
            }
        }
    }
}
