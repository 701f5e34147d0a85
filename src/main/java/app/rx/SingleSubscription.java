/*
 * Base subscriber that keeps the first subscription it receives and requests an unbounded amount
 * from it. Any later subscription is cancelled and reported as a double subscription unless the
 * field holds RxJava's CANCELLED marker. The field is plain rather than atomic, so onSubscribe
 * must not be called from two threads at once.
 */
package app.rx;

import app.layout.AppUtils;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.Objects;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

public abstract class SingleSubscription<T> implements FlowableSubscriber<T> {
    public Subscription subscription;

    @Override
    public final void onSubscribe(final Subscription subscription) {
        final var current = this.subscription;
        final var cls = getClass();
        Objects.requireNonNull(subscription, "next is null");
        boolean valid;
        if (current != null) {
            subscription.cancel();
            if (current != SubscriptionHelper.CANCELLED) {
                AppUtils.reportDoubleSubscription(cls);
            }
            valid = false;
        } else {
            valid = true;
        }
        if (valid) {
            // The field is set only after the check passes, so a rejected subscription never
            // replaces the stored one.
            this.subscription = subscription;
            subscription.request(Long.MAX_VALUE);
        }
    }
}
