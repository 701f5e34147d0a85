package app.rx2;

import ab.b0_2;
import ab.b_2;
import ab.m_2;
import ab.o_2;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class MaterializeObserver<T> implements b0_2<T>, m_2<T>, b_2, Disposable {
    public final b0_2<? super o_2<T>> downstream;

    public Disposable upstream;

    public MaterializeObserver(b0_2<? super o_2<T>> downstream) {
        this.downstream = downstream;
    }

    @Override public final void onSubscribe(Disposable upstream) {
        // validate rejects a second onSubscribe, so upstream is set only once.
        if (DisposableHelper.validate(this.upstream, upstream)) {
            this.upstream = upstream;
            this.downstream.onSubscribe(this);
        }
    }

    @Override public final void dispose() {
        // Needs onSubscribe to have run first, because upstream is null before it.
        upstream.dispose();
    }

    @Override public final boolean isDisposed() {
        return upstream.isDisposed();
    }

    /**
     * Completion, error and value all reach downstream through onSuccess only.
     */
    @Override public final void onComplete() {
        downstream.onSuccess(o_2.b);
    }

    @Override public final void onError(Throwable t) {
        downstream.onSuccess(o_2.a(t));
    }

    @Override public final void onSuccess(T value) {
        downstream.onSuccess(o_2.b(value));
    }
}
