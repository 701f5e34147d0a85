/*
 * Stores elements in a chain of five-slot arrays, where slots 0 to 3 hold elements and slot 4
 * links to the next block. add appends to the tail block, while contains and forEachWhile walk
 * from head and stop early when their callback returns true.
 */
package app.collect;

import util.tasks.ThrowingPredicate;

import io.reactivex.internal.util.NotificationLite;
import org.reactivestreams.Subscriber;

public final class BlockList<T> {
    public final Object[] head = new Object[5];
    public Object[] tail = this.head;
    /**
     * Counts elements in the tail block only, from 0 to 4; at 4 the next add starts a new block.
     */
    public int size;

    /**
     * Returns true as soon as NotificationLite.acceptFull returns true for an element. A block's scan stops
     * at its first null slot, so elements must not be null.
     */
    public final <U> boolean contains(Subscriber<? super U> subscriber) {
        int i;
        for (Object[] block = this.head; block != null; block = (Object[]) block[4]) {
            for (i = 0; i < 4; i++) {
                Object obj = block[i];
                if (obj != null) {
                    if (NotificationLite.acceptFull(obj, subscriber)) {
                        return true;
                    }
                } else {
                    break;
                }
            }
        }
        return false;
    }

    public final void add(T t) {
        int i = this.size;
        if (i == 4) {
            // Current block is full: link a new block through slot 4
            Object[] block = new Object[5];
            this.tail[4] = block;
            this.tail = block;
            i = 0;
        }
        this.tail[i] = t;
        this.size = i + 1;
    }

    public final void forEachWhile(Filter<? super T> filter) {
        int i;
        for (Object[] block = this.head; block != null; block = (Object[]) block[4]) {
            for (i = 0; i < 4; i++) {
                Object obj = block[i];
                if (obj != null) {
                    // Iteration ends once the filter returns true, so true means stop, not keep
                    // going.
                    if (filter.test((T) obj)) {
                        return;
                    }
                } else {
                    break;
                }
            }
        }
    }

    public final void setFirst(T t) {
        // Overwrites slot 0 of the first block without changing size; on an empty list size stays
        // 0, so the next add writes slot 0 again.
        this.head[0] = t;
    }

    public interface Filter<T> extends ThrowingPredicate<T> {
        @Override
        boolean test(T t);
    }
}
