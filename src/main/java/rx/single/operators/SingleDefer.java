/*
 * Calls the supplier again for each subscriber, so each one gets its own SingleSource, and
 * subscribes the observer to it directly.
 */
package rx.single.operators;

import app.util.CommonUtils;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

public final class SingleDefer<T> extends Single<T> {

    public final Callable<? extends SingleSource<? extends T>> supplier;

    public SingleDefer(Callable<? extends SingleSource<? extends T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    public final void subscribeActual(SingleObserver<? super T> observer) {
        SingleSource<? extends T> next;

        try {
            // A null result becomes a NullPointerException with this message. Like a thrown
            // exception, it is delivered as onError after an empty onSubscribe.
            next = Objects.requireNonNull(supplier.call(), "The singleSupplier returned a null SingleSource");
        } catch (Throwable e) {
            CommonUtils.rethrowFatal(e);
            observer.onSubscribe(EmptyDisposable.INSTANCE);
            observer.onError(e);
            return;
        }

        next.subscribe(observer);
    }
}
