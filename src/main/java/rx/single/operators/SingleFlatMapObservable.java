package rx.single.operators;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.Objects;

import util.tasks.ThrowingFunction;

import app.util.CommonUtils;

import reactive.MaybeBase;
import reactive.MaybeResultObserver;
import reactive.SingleBase;
import reactive.SingleResultObserver;
import reactive.ValueNotification;

/**
 * Maps the success value into a notification and signals its value,
 * completion or error.
 *
 */
public final class SingleFlatMapObservable<T, R> extends MaybeBase<R> {

    public final SingleBase<T> source;

    public final ThrowingFunction<? super T, ValueNotification<R>> mapper;

    public SingleFlatMapObservable(SingleBase<T> source, ThrowingFunction<? super T, ValueNotification<R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final void subscribeActual(MaybeResultObserver<? super R> observer) {
        // The result is a Maybe. A notification with a value gives success, a completed one gives
        // completion, and anything else gives its error.
        source.subscribe(new FlatMapObservableObserver<T, R>(observer, mapper));
    }

    public static final class FlatMapObservableObserver<T, R> implements SingleResultObserver<T>, Disposable {

        public final ThrowingFunction<? super T, ValueNotification<R>> mapper;

        public final MaybeResultObserver<? super R> downstream;

        public Disposable upstream;

        public FlatMapObservableObserver(MaybeResultObserver<? super R> downstream,
                                         ThrowingFunction<? super T, ValueNotification<R>> mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // Downstream receives this observer, not the raw upstream, and only when
            // DisposableHelper.g returns true.
            if (DisposableHelper.g(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void dispose() {
            // Calling dispose or isDisposed before onSubscribe would throw, since upstream is
            // still null.
            upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public final void onSuccess(T value) {
            ValueNotification<R> source;
            try {
                // A null notification becomes an error. Exceptions from mapper go downstream
                // unless rethrowFatal throws first.
                source = Objects.requireNonNull(mapper.apply(value), "The selector returned a null Notification");
            } catch (Throwable e) {
                CommonUtils.rethrowFatal(e);
                downstream.onError(e);
                return;
            }

            // Checked in order: value, then completion, otherwise the notification's error.
            if (source.hasValue()) {
                downstream.onSuccess(source.getValue());
                return;
            }
            if (source.isComplete()) {
                downstream.onComplete();
                return;
            }

            downstream.onError(source.getError());
        }

        @Override
        public final void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}
