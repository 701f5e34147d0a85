/*
 * Thread-safe list of listeners kept sorted by each entry's priority, with membership tested by
 * reference. Every method synchronizes on the set, and toList returns a new list, so callers can
 * iterate it without holding the lock. While every priority stays at its default 0, the stable
 * sort keeps insertion order.
 */
package app.audio3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class ListenerSet<T> {
    public final ArrayList<ListenerSet.Entry<T>> items = new ArrayList();

    public ListenerSet() {
    }

    /**
     * Duplicates are found through Entry.equals, which compares items by reference, so two equal
     * but distinct objects can both be added. Returns the new size, for example 3 after adding to
     * a set of two.
     */
    public final synchronized int add(Object item) {
        Entry<T> entry = new Entry<>(item);
        if (items.contains(entry)) {
            throw new IllegalArgumentException("duplicate item");
        }
        try {
            items.add(entry);
            Collections.sort(items);
        } catch (Exception e) {
        }
        return items.size();
    }

    public final synchronized ArrayList<T> toList() {
        ArrayList<T> list = new ArrayList<>(items.size());
        for (Entry<T> entry : items) {
            list.add(entry.item);
        }
        return list;
    }

    public final synchronized boolean contains(T item) {
        for (Entry<T> entry : items) {
            if (entry.item == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws if the item is absent and returns true when the set is now empty, so a caller can
     * tell when the last listener has gone.
     */
    public final synchronized boolean remove(T item) {
        Iterator<Entry<T>> iterator = items.iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.item == item) {
                found = true;
                // The loop breaks right after removing through the list, so the iterator is never
                // advanced after the list has changed.
                items.remove(entry);
                break;
            }
        }
        if (!found) {
            throw new IllegalArgumentException("no such item: " + item);
        }
        Collections.sort(items);
        return items.isEmpty();
    }

    public final synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Equality uses item identity while ordering uses only priority, so compareTo returning 0 does
     * not mean equals is true.
     */
    public static final class Entry<U> implements Comparable {
        public int priority = 0;
        public U item;

        public Entry(Object item) {
            this.item = (U) item;
        }

        @Override
        public final int compareTo(Object other) {
            ListenerSet.Entry entry = (ListenerSet.Entry) other;
            return Integer.compare(this.priority, entry.priority);
        }

        @Override
        public final boolean equals(Object other) {
            return other instanceof ListenerSet.Entry && ((ListenerSet.Entry) other).item == this.item;
        }
    }
}
