/*
 * A Maybe that never emits a value or completes.
 */
package operators;

import io.reactivex.internal.disposables.EmptyDisposable;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

// Signals the given error to every subscriber right away
public final class ErrorSingle<T> extends Maybe<T> {
    public final Throwable error;

    public ErrorSingle(Throwable error) {
        this.error = error;
    }

    @Override
    public final void subscribeActual(MaybeObserver<? super T> observer) {
        // onSubscribe must precede onError under the Reactive Streams contract. EmptyDisposable
        // gives the observer nothing to cancel.
        observer.onSubscribe(EmptyDisposable.INSTANCE);
        observer.onError(error);
    }
}
