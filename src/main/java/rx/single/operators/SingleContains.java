package rx.single.operators;

import io.reactivex.disposables.Disposable;
import app.util.CommonUtils;

import util.tasks.ThrowingBiMarker;

import java.util.Objects;

import reactive.SingleBase;
import reactive.SingleResultObserver;
import reactive.SingleSource;
import validation.ObjectChecks;

/**
 * Emits a Boolean from comparing the source's success value with value.
 */
public final class SingleContains<T> extends SingleBase<Boolean> {

    public final SingleSource<T> source;

    public final Object value;

    public final ThrowingBiMarker<Object, Object> comparer;

    public SingleContains(SingleSource<T> source, Object value, ThrowingBiMarker<Object, Object> comparer) {
        this.source = source;
        this.value = value;
        this.comparer = comparer;
    }

    @Override
    public final void subscribeActual(final SingleResultObserver<? super Boolean> downstream) {
        source.subscribe(new ContainsObserver(downstream));
    }

    public final class ContainsObserver implements SingleResultObserver<T> {
        public final SingleResultObserver<? super Boolean> downstream;

        public ContainsObserver(SingleResultObserver<? super Boolean> downstream) {
            this.downstream = downstream;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // The upstream disposable is passed to downstream unwrapped.
            downstream.onSubscribe(d);
        }

        @Override
        public final void onSuccess(T value) {
            boolean b;
            try {
                // comparer must be an ObjectChecks.EqualsComparer. A null comparer, or one of
                // another type, fails inside the try.
                Objects.requireNonNull((ObjectChecks.EqualsComparer) comparer);
                b = ObjectChecks.equal(value, SingleContains.this.value);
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
