/*
 * Emits true or false depending on whether the source's single value matches a fixed value under a
 * supplied two-argument predicate. The inner observer forwards the source's disposable straight
 * downstream, so cancelling the result cancels the source, and it passes errors through unchanged.
 */
package rx.single.operators;

import io.reactivex.disposables.Disposable;
import app.util.CommonUtils;

import io.reactivex.functions.BiPredicate;

import java.util.Objects;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.ObjectHelper;

public final class SingleContains<T> extends Single<Boolean> {

    public final SingleSource<T> source;

    public final Object value;

    public final BiPredicate<Object, Object> comparer;

    public SingleContains(SingleSource<T> source, Object value, BiPredicate<Object, Object> comparer) {
        this.source = source;
        this.value = value;
        this.comparer = comparer;
    }

    @Override
    public final void subscribeActual(final SingleObserver<? super Boolean> downstream) {
        source.subscribe(new ContainsObserver(downstream));
    }

    public final class ContainsObserver implements SingleObserver<T> {
        public final SingleObserver<? super Boolean> downstream;

        public ContainsObserver(SingleObserver<? super Boolean> downstream) {
            this.downstream = downstream;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public final void onSuccess(T value) {
            // The comparer receives the source value first and the stored value second. With an
            // equality test and a stored 5, a source value of 5 gives true and 6 gives false.
            boolean b;
            try {
                // A failing comparer goes downstream as the error.
                b = comparer.test(value, SingleContains.this.value);
            } catch (Throwable e) {
                CommonUtils.rethrowFatal(e);
                downstream.onError(e);
                return;
            }
            downstream.onSuccess(b);
        }

        @Override
        public final void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}
