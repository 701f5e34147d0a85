/*
 * Flowable that signals only an error: each subscription calls the supplier and sends the
 * resulting Throwable through onError after an empty subscription.
 */
package reactive.sources;

import app.util.CommonUtils;
import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.EmptySubscription;
import org.reactivestreams.Subscriber;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class CallableErrorSource<T> extends Flowable<T> {

    public final Callable<? extends Throwable> errorSupplier;

    public CallableErrorSource(Callable<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public final void subscribeActual(Subscriber<? super T> s) {
        Throwable error;

        try {
            // A null result throws NullPointerException inside the try, so it is caught and
            // delivered like any thrown exception once CommonUtils.rethrowFatal has seen it.
            error = Objects.requireNonNull(errorSupplier.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable t) {
            CommonUtils.rethrowFatal(t);
            error = t;
        }

        s.onSubscribe(EmptySubscription.INSTANCE);
        s.onError(error);
    }
}
