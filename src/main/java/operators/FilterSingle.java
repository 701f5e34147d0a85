/*
 * Turns a Single into a Maybe. Each subscription gets its own FilterObserver, which is subscribed
 * to the source. The observer sits between the two ends: it gives itself to the downstream as the
 * disposable, relays upstream errors unchanged, and turns the one success into either onSuccess or
 * onComplete. Nothing is shared between subscriptions beyond the source and the predicate.
 */
package operators;

import io.reactivex.disposables.Disposable;
import app.util.CommonUtils;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

import util.tasks.ThrowingPredicate;

/**
 * Forwards the upstream success value if the predicate accepts it,
 * otherwise completes without a value
 *
 * @param <T> Upstream type
 */
public final class FilterSingle<T> extends Maybe<T> {
    public final ThrowingPredicate<? super T> predicate;

    public final SingleSource<T> source;

    public FilterSingle(SingleSource<T> source, ThrowingPredicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new FilterObserver<>(observer, predicate));
    }

    /**
     * Observer that applies the predicate to the upstream value
     *
     * @param <T> Upstream type
     */
    public static final class FilterObserver<T> implements SingleObserver<T>,  Disposable {
        /**
         * Null until onSubscribe runs, and set to DISPOSED by dispose.
         */
        public Disposable upstream;

        public final MaybeObserver<? super T> downstream;

        public final ThrowingPredicate<? super T> predicate;

        public FilterObserver(MaybeObserver<? super T> downstream, ThrowingPredicate<? super T> predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            // The current upstream is read before the field is marked DISPOSED and then disposed.
            // onSubscribe must already have set it.
            Disposable disposable = this.upstream;
            this.upstream = DisposableHelper.DISPOSED;
            disposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // validate accepts only the first disposable. A later one is disposed and rejected,
            // which keeps the first upstream in place.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                // The downstream gets this observer, so its dispose goes through the method above.
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            boolean testSucceeded;
            try {
                testSucceeded = this.predicate.test(value);
            } catch (Throwable t) {
                // The throwable goes to rethrowFatal first. If that returns, the failure is sent
                // downstream as onError and no value or completion follows.
                CommonUtils.rethrowFatal(t);
                this.downstream.onError(t);
                return;
            }
            // For example, with the predicate x > 0, a success of 5 emits 5, while a success of 0
            // completes empty.
            if (testSucceeded) {
                this.downstream.onSuccess(value);
            } else {
                this.downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

    }
}
