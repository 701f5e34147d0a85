/*
 * Turns the single terminal signal of a Single, Maybe or Completable into a Notification passed to
 * downstream.onSuccess, so success, empty completion and errors all arrive as values. The observer
 * itself is handed downstream as the Disposable, forwarding dispose and isDisposed to the stored
 * upstream.
 */
package app.rx2;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Notification;
import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class MaterializeObserver<T> implements SingleObserver<T>, MaybeObserver<T>, CompletableObserver, Disposable {
    public final SingleObserver<? super Notification<T>> downstream;

    public Disposable upstream;

    public MaterializeObserver(SingleObserver<? super Notification<T>> downstream) {
        this.downstream = downstream;
    }

    @Override public final void onSubscribe(Disposable upstream) {
        // validate rejects a second subscription, so only the first upstream is kept and reported
        // downstream.
        if (DisposableHelper.validate(this.upstream, upstream)) {
            this.upstream = upstream;
            this.downstream.onSubscribe(this);
        }
    }

    @Override public final void dispose() {
        upstream.dispose();
    }

    @Override public final boolean isDisposed() {
        return upstream.isDisposed();
    }

    /**
     * An empty Maybe or a finished Completable arrives here and becomes an onComplete
     * notification.
     */
    @Override public final void onComplete() {
        downstream.onSuccess(Notification.<T>createOnComplete());
    }

    /**
     * Errors are delivered as a success value and are never passed on as downstream onError.
     */
    @Override public final void onError(Throwable t) {
        downstream.onSuccess(Notification.<T>createOnError(t));
    }

    @Override public final void onSuccess(T value) {
        downstream.onSuccess(Notification.createOnNext(value));
    }
}
