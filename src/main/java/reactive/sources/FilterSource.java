/*
 * Flowable that passes on only the upstream items for which the predicate returns true.
 * subscribeActual wraps a ConditionalSubscriber in the conditional variant, so acceptance can be
 * reported back through tryOnNext; any other subscriber gets the plain wrapper. Each rejected item
 * is replaced by a request(1) upstream, which keeps the downstream's demand intact. Under operator
 * fusion, filtering moves into poll and onNext only passes a null wake-up signal.
 */
package reactive.sources;

import io.reactivex.Flowable;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.fuseable.ConditionalSubscriber;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscribers.BasicFuseableConditionalSubscriber;
import io.reactivex.internal.subscribers.BasicFuseableSubscriber;
import org.reactivestreams.Subscriber;

public final class FilterSource<T> extends Flowable<T> {

    public final Flowable<T> source;

    public final Predicate<? super T> predicate;

    public FilterSource(Flowable<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final void subscribeActual(Subscriber<? super T> s) {
        if (s instanceof ConditionalSubscriber) {
            source.subscribe(new FilterSource.FilterConditionalSubscriber(((ConditionalSubscriber) s), this.predicate));
        } else {
            source.subscribe(new FilterSource.FilterSubscriber(s, this.predicate));
        }

    }

    public static final class FilterSubscriber<T> extends BasicFuseableSubscriber<T, T> implements ConditionalSubscriber<T> {

        public final Predicate<? super T> predicate;

        public FilterSubscriber(Subscriber<? super T> actual, Predicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        /**
         * Returns true when the item reached downstream and false when it was filtered out or the
         * stream is done. A predicate exception goes to fail and returns true, so no replacement
         * item is requested.
         */
        @Override
        public final boolean tryOnNext(T t) {
            if (this.done) {
                return false;
            } else if (this.sourceMode != 0) {
                this.downstream.onNext((T) null);
                return true;
            } else {
                boolean b;
                try {
                    b = this.predicate.test(t);
                } catch (Throwable e) {
                    this.fail(e);
                    return true;
                }

                if (b) {
                    this.downstream.onNext(t);
                }

                return b;
            }
        }

        @Override
        public final void onNext(T t) {
            // Filtered items still used up demand, so one more is requested to replace each of
            // them.
            if (!this.tryOnNext(t)) {
                this.upstream.request(1L);
            }

        }

        /**
         * Skips rejected values until one passes or the queue returns null. In async mode (2) each
         * skipped value is replaced with request(1); in sync mode the queue already holds
         * everything.
         */
        @Override
        public final T poll() throws Exception {
            QueueSubscription<T> qs = this.qs;
            Predicate<? super T> predicate = this.predicate;

            while (true) {
                T v = qs.poll();
                if (v == null) {
                    return null;
                }
                if (predicate.test(v)) {
                    return v;
                }
                if (this.sourceMode == 2) {
                    qs.request(1L);
                }
            }
        }

        @Override
        public final int requestFusion(int requestedMode) {
            // Fusion is refused when the requested mode includes the thread-boundary flag, which
            // keeps the predicate from running on the consumer's thread.
            return this.transitiveBoundaryFusion(requestedMode);
        }
    }

    public static final class FilterConditionalSubscriber<T> extends BasicFuseableConditionalSubscriber<T, T> {

        public final Predicate<? super T> predicate;

        public FilterConditionalSubscriber(ConditionalSubscriber<? super T> actual, Predicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public final boolean tryOnNext(T t) {
            if (this.done) {
                return false;
            } else if (this.sourceMode != 0) {
                return this.downstream.tryOnNext((T) null);
            } else {
                boolean b;
                try {
                    b = this.predicate.test(t);
                } catch (Throwable e) {
                    this.fail(e);
                    return true;
                }

                // Also returns false when the downstream rejects the item, so the caller requests
                // a replacement in that case too.
                return b && this.downstream.tryOnNext(t);
            }
        }

        @Override
        public final void onNext(T t) {
            if (!this.tryOnNext(t)) {
                this.upstream.request(1L);
            }

        }

        @Override
        public final T poll() throws Exception {
            QueueSubscription<T> qs = this.qs;
            Predicate<? super T> predicate = this.predicate;

            while (true) {
                T v = qs.poll();
                if (v == null) {
                    return null;
                }
                if (predicate.test(v)) {
                    return v;
                }
                if (this.sourceMode == 2) {
                    qs.request(1L);
                }
            }
        }

        @Override
        public final int requestFusion(int requestedMode) {
            return this.transitiveBoundaryFusion(requestedMode);
        }
    }
}
