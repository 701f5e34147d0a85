/*
 * Wraps a Single as a Maybe and places a HideObserver between the source and each subscriber. The
 * downstream receives this observer as its disposable, never the upstream one. A success becomes
 * onSuccess and an error becomes onError, so this Maybe never completes without a value.
 */
package operators;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

public final class HideSingle<T> extends Maybe<T> {
    public final SingleSource<T> source;

    public HideSingle(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    public final void subscribeActual(MaybeObserver<? super T> observer) {
        this.source.subscribe(new HideObserver<>(observer));
    }

    // Passes the upstream success or error on to the downstream observer
    public static final class HideObserver<T> implements SingleObserver<T>,  Disposable {
        /**
         * Null until onSubscribe runs. It becomes DISPOSED after dispose or after any terminal
         * signal.
         */
        public Disposable upstream;

        public final MaybeObserver<? super T> downstream;

        public HideObserver(MaybeObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            // The upstream is disposed first and then marked DISPOSED, so isDisposed reads the
            // DISPOSED marker afterwards.
            this.upstream.dispose();
            this.upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // Only the first disposable is kept; validate disposes and rejects any later one.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // The upstream is marked DISPOSED before the value is forwarded. After termination,
            // isDisposed then reports DISPOSED's state, and a late dispose never reaches the
            // finished source.
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable throwable) {
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onError(throwable);
        }
    }
}
