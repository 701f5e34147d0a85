/*
 * Wraps a downstream Subscriber so that onNext, onError and onComplete reach it one call at a
 * time, even when several threads signal. The first caller sets emitting and delivers directly.
 * Callers that arrive in the meantime park their signal in queue, and the emitting thread swaps
 * the queue out after each delivery. The volatile done flag, checked without the lock on the fast
 * path, marks a terminal signal, so later signals are dropped or reported to RxErrorHandler. The
 * wrapper also serves as the downstream's Subscription and forwards request and cancel upstream.
 */
package app.rx;

import app.collect.BlockList;
import rx.plugins.RxErrorHandler;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.NotificationLite;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Serializes access to the downstream Subscriber's onNext,
 * onError and onComplete methods and adheres to the
 * Subscriber protocol otherwise.
 */
public final class SerializedSubscriber<T> implements FlowableSubscriber<T>, Subscription {
    public final Subscriber<? super T> downstream;
    /**
     * Assigned only in onSubscribe, so request and cancel need onSubscribe to have run first.
     */
    public Subscription upstream;

    /**
     * Guarded by this object's lock together with queue.
     */
    public boolean emitting;
    public BlockList<Object> queue;
    public volatile boolean done;

    public SerializedSubscriber(Subscriber<? super T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Subscription s) {
        // validate rejects a second subscription, so downstream.onSubscribe runs only once.
        if (SubscriptionHelper.validate(upstream, s)) {
            upstream = s;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        // A null value cancels upstream and is turned into onError, following the Reactive Streams
        // rule against null signals.
        if (t == null) {
            var ex = new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
            upstream.cancel();
            onError(ex);
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                var q = queue;
                if (q == null) {
                    queue = q = new BlockList<>();
                }
                q.add(t);
                return;
            }
            emitting = true;
        }
        downstream.onNext(t);
        // Drain values queued by other threads while emitting.
        for (; ; ) {
            BlockList<Object> q;
            synchronized (this) {
                // Each pass takes the whole queue at once, and emitting is cleared under the lock
                // only when a pass finds nothing queued, so an add made concurrently is not lost.
                if ((q = queue) == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }
            // When contains returns true the loop stops with emitting still set, so later signals
            // are only queued.
            if (q.contains(downstream)) {
                return;
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxErrorHandler.reportError(t);
            return;
        }
        var report = false;
        synchronized (this) {
            if (this.done) {
                report = true;
            } else {
                // While another thread emits, done is set at once so that new onNext calls stop,
                // and the error notification is stored with setFirst for the emitting thread.
                if (emitting) {
                    this.done = true;
                    var q = this.queue;
                    if (q == null) {
                        this.queue = q = new BlockList<>();
                    }
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                this.done = true;
                // emitting stays set after the terminal signal, so nothing else is delivered.
                emitting = true;
            }
        }
        if (report) {
            RxErrorHandler.reportError(t);
            return;
        }
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            // Unlike onError, done is not set here; the completion marker is only added to the
            // queue.
            if (emitting) {
                BlockList<Object> q = queue;
                if (q == null) {
                    queue = q = new BlockList<>();
                }
                q.add(NotificationLite.COMPLETE);
                return;
            }
            done = true;
            emitting = true;
        }
        downstream.onComplete();
    }
}
