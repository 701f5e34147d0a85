/*
 * Base subscriber that accepts a single upstream subscription, requests an unbounded amount from
 * it, and lets its owner cancel it through dispose. The atomic reference holds either the
 * subscription or RxJava's CANCELLED marker, so onSubscribe and dispose can run on different
 * threads.
 */
package app.rx;

import app.layout.AppUtils;
import io.reactivex.disposables.Disposable;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

/** A subscriber that can be disposed explicitly. */
public abstract class ReferenceSubscriber<T> implements FlowableSubscriber<T>, Disposable {
    public final AtomicReference<Subscription> subscription = new AtomicReference<>();

    @Override
    public final void onSubscribe(Subscription s) {
        var subs = this.subscription;
        var cls = getClass();
        Objects.requireNonNull(s, "next is null");
        boolean valid;
        // A second subscription, or one that arrives after dispose, is cancelled; only the first
        // case is reported as a double subscription.
        if (!subs.compareAndSet(null, s)) {
            s.cancel();
            if (subs.get() != SubscriptionHelper.CANCELLED) {
                AppUtils.reportDoubleSubscription(cls);
            }
            valid = false;
        } else {
            valid = true;
        }
        if (valid) {
            subscription.get().request(Long.MAX_VALUE);
        }
    }

    @Override
    public final void dispose() {
        SubscriptionHelper.cancel(subscription);
    }

    @Override
    public final boolean isDisposed() {
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }
}
