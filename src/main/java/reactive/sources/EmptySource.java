package reactive.sources;

import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.EmptySubscription;
import org.reactivestreams.Subscriber;

public final class EmptySource extends Flowable<Object> {

    /**
     * Holds no state, so one shared instance serves every subscriber.
     */
    public static final EmptySource EMPTY = new EmptySource();

    @Override
    public final void subscribeActual(Subscriber<? super Object> s) {
        // Only onSubscribe and then onComplete are sent here; no item or error follows.
        EmptySubscription.complete(s);
    }
}
