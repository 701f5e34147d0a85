/*
 * Passes the source's signal through, and lets cancellation drop the references to both the
 * downstream observer and the upstream disposable. DetachObserver is both the source's observer
 * and the disposable handed downstream, so disposing clears those references in place.
 */
package rx.single.operators;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

/**
 * Allows disconnecting this source when a cancellation happens.
 * 
 *
 * @param <T> the value type
 */
public final class SingleDetach<T> extends Single<T> {

    public final SingleSource<T> source;
    
    public SingleDetach(SingleSource<T> source) {
        this.source = source;
    }
    
    @Override
    public final void subscribeActual(SingleObserver<? super T> subscriber) {
        source.subscribe(new DetachObserver<T>(subscriber));
    }
    
    public static final class DetachObserver<T> implements SingleObserver<T>, Disposable {

        public SingleObserver<? super T> downstream;
        
        public Disposable upstream;
        
        public DetachObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }
        
        @Override
        public final void dispose() {
            // Clearing downstream first means any signal arriving after dispose finds null and is
            // dropped. The upstream slot then becomes DISPOSED, so isDisposed reports true.
            downstream = null;
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public final boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // validate accepts only the first non-null disposable, so the downstream is told about
            // the subscription once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onSuccess(T value) {
            // The upstream slot becomes DISPOSED and downstream is nulled before delivery, so the
            // result goes out once and a later dispose leaves the finished source alone.
            upstream = DisposableHelper.DISPOSED;
            SingleObserver<? super T> observer = downstream;
            if (observer != null) {
                downstream = null;
                observer.onSuccess(value);
            }
        }

        @Override
        public final void onError(Throwable e) {
            upstream = DisposableHelper.DISPOSED;
            SingleObserver<? super T> observer = downstream;
            if (observer != null) {
                downstream = null;
                observer.onError(e);
            }
        }
    }
}
