/*
 * Keeps a set of non-null objects in an open-addressing table whose length is a power of two, so
 * masking replaces modulo. add probes linearly from the mixed hash, and once count reaches
 * threshold (three quarters of the length) it doubles the table and reinserts everything.
 * backShift removes an entry by closing the gap, so later probe chains stay unbroken.
 */
package app.collect;

import app.layout.AppUtils;

public final class ObjectHashSet<T> {
    public int count;
    public int mask;
    public int threshold;
    public T[] table;

    public ObjectHashSet() {
        int capacity = AppUtils.nextPowerOfTwo(16);
        this.mask = capacity - 1;
        this.threshold = (int) (((float) capacity) * 0.75f);
        this.table = (T[]) new Object[capacity];
    }

    public final boolean add(T t) {
        T[] entries = this.table;
        int tableMask = this.mask;
        // Calling hashCode means a null element throws NullPointerException.
        int hash = hash(t.hashCode()) & tableMask;
        T existing = entries[hash];
        if (existing != null) {
            if (existing.equals(t)) {
                return false;
            }
            // Linear probing until a free slot or an equal element is found
            do {
                hash = (hash + 1) & tableMask;
                existing = entries[hash];
                if (existing == null) {
                    break;
                }
            } while (!existing.equals(t));
            if (existing != null) {
                return false;
            }
        }
        entries[hash] = t;
        int newCount = this.count + 1;
        this.count = newCount;
        // With a length of 16 the threshold is 12, so the 12th distinct add doubles the table to
        // 32 with threshold 24.
        if (newCount >= this.threshold) {
            T[] oldEntries = this.table;
            int oldIndex = oldEntries.length;
            int newLength = oldIndex << 1;
            tableMask = newLength - 1;
            Object[] newEntries = new Object[newLength];
            // Runs once per stored element, scanning the old table downward from its end; no two
            // elements are equal, so reinsertion only needs an empty slot.
            while (true) {
                int remaining = newCount - 1;
                if (newCount == 0) {
                    break;
                }
                do {
                    oldIndex--;
                    existing = oldEntries[oldIndex];
                } while (existing == null);
                int index = hash(existing.hashCode()) & tableMask;
                if (newEntries[index] != null) {
                    do {
                        index = (index + 1) & tableMask;
                    } while (newEntries[index] != null);
                }
                newEntries[index] = existing;
                newCount = remaining;
            }
            this.mask = tableMask;
            this.threshold = (int) (((float) newLength) * 0.75f);
            this.table = (T[]) newEntries;
        }
        return true;
    }

    public final void backShift(int pos, Object[] entries, int tableMask) {
        this.count--;
        while (true) {
            int next = pos + 1;
            while (true) {
                next &= tableMask;
                Object obj = entries[next];
                if (obj == null) {
                    entries[pos] = null;
                    return;
                }
                int slot = hash(obj.hashCode()) & tableMask;
                // The entry at next may move back to pos only if its home slot is not cyclically
                // within (pos, next]; otherwise it would sit before its home and lookups would
                // miss it. The two branches cover whether next has wrapped past the table end.
                if (pos <= next ? pos >= slot || slot > next : pos >= slot && slot > next) {
                    entries[pos] = obj;
                    pos = next;
                    break;
                }
                next++;
            }
        }
    }

    public static int hash(int h) {
        // Multiplies by a fixed odd constant and folds the high half into the low half, so keys
        // differing only in upper bits still spread across masked slots.
        h *= -1640531527;
        return h ^ (h >>> 16);
    }
}
