/*
 * Runs a side-effect consumer on each success value without changing what the downstream receives.
 * The inner observer is handed downstream as its disposable, and it delegates dispose and
 * isDisposed to the upstream one.
 */
package rx.single.operators;

import io.reactivex.disposables.Disposable;
import app.util.CommonUtils;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.functions.Consumer;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import rx.plugins.RxErrorHandler;

/**
 * Forwards the success value downstream, then calls a consumer with it;
 * errors thrown by the consumer are reported, not signalled.
 * 
 *
 * @param <T> the value type
 */
public final class SingleDoOnSuccess<T> extends Single<T> {

    public final SingleSource<T> source;

    public final Consumer<? super T> consumer;

    public SingleDoOnSuccess(SingleSource<T> source, Consumer<? super T> consumer) {
        this.source = source;
        this.consumer = consumer;
    }

    @Override
    public final void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new DoOnSuccessObserver<T>(observer, consumer));
    }

    public static final class DoOnSuccessObserver<T> implements SingleObserver<T>, Disposable {

        public final SingleObserver<? super T> downstream;

        public final Consumer<? super T> consumer;

        public Disposable upstream;

        public DoOnSuccessObserver(SingleObserver<? super T> actual, Consumer<? super T> consumer) {
            this.downstream = actual;
            this.consumer = consumer;
        }

        @Override
        public final void dispose() {
            upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // validate lets only the first non-null upstream through, so the downstream receives
            // onSubscribe once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onSuccess(T value) {
            // Because delivery comes first, the consumer runs on the same thread only after
            // downstream.onSuccess returns, and nothing it does can change the signal already
            // delivered.
            downstream.onSuccess(value);

            try {
                consumer.accept(value);
            } catch (Throwable ex) {
                CommonUtils.rethrowFatal(ex);
                RxErrorHandler.reportError(ex);
            }
        }

        @Override
        public final void onError(Throwable e) {
            // Errors skip the consumer and pass straight through.
            downstream.onError(e);
        }
    }

}
