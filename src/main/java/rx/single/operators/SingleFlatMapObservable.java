/*
 * Turns a Single into a Maybe by letting a mapper decide, for each success value, which of the
 * three Maybe outcomes to emit. The observer is both the source's SingleObserver and the
 * disposable handed to the MaybeObserver, so cancellation flows upstream through it. Source errors
 * pass through untouched.
 */
package rx.single.operators;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.Objects;

import io.reactivex.functions.Function;

import app.util.CommonUtils;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.Notification;

/**
 * Maps the success value into a notification and signals its value,
 * completion or error.
 *
 */
public final class SingleFlatMapObservable<T, R> extends Maybe<R> {

    public final Single<T> source;

    public final Function<? super T, Notification<R>> mapper;

    public SingleFlatMapObservable(Single<T> source, Function<? super T, Notification<R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final void subscribeActual(MaybeObserver<? super R> observer) {
        source.subscribe(new FlatMapObservableObserver<T, R>(observer, mapper));
    }

    public static final class FlatMapObservableObserver<T, R> implements SingleObserver<T>, Disposable {

        public final Function<? super T, Notification<R>> mapper;

        public final MaybeObserver<? super R> downstream;

        public Disposable upstream;

        public FlatMapObservableObserver(MaybeObserver<? super R> downstream,
                                         Function<? super T, Notification<R>> mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // Only the first non-null upstream is accepted, and the downstream is subscribed to
            // this observer rather than to the raw upstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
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
        public final void onSuccess(T value) {
            Notification<R> source;
            try {
                // A mapper that throws, or that returns null, ends the stream with that error
                // instead of a notification-driven signal.
                source = Objects.requireNonNull(mapper.apply(value), "The selector returned a null Notification");
            } catch (Throwable e) {
                CommonUtils.rethrowFatal(e);
                downstream.onError(e);
                return;
            }

            // The checks run in order: an onNext notification yields onSuccess with its value, an
            // onComplete notification yields onComplete, and anything else is treated as an error
            // notification. For example, Notification.createOnNext(3) gives onSuccess(3), and
            // createOnComplete() gives an empty completion.
            if (source.isOnNext()) {
                downstream.onSuccess(source.getValue());
                return;
            }
            if (source.isOnComplete()) {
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
