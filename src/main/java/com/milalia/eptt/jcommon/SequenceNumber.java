/*
 * Treats an int as a sequence counter on a 32-bit circle, so ordering survives wrap-around past
 * Integer.MAX_VALUE.
 */
package com.milalia.eptt.jcommon;

/**
 * An immutable sequence number compared with wrap-around arithmetic.
 */
public class SequenceNumber implements Comparable<SequenceNumber> {
    private final int value;

    public SequenceNumber(int value) {
        this.value = value;
    }

    @Override
    public int compareTo(SequenceNumber b) {
        int a = value;
        // The wrapped difference a − b decides the order. For example, a = 1 and b = −1 give 2, so
        // 1 counts as later. Differences from 1 to 2^31−1 return 1, and differences with the top
        // bit set return −1.
        int i = (a - b.value) & ~0;
        if (a == b.value) {
            return 0;
        } else {
            return Integer.compare(0x80000000 ^ i, 0xffffffff) > 0 ? -1 : 1;
        }
    }

    public SequenceNumber minus(SequenceNumber b) {
        return new SequenceNumber(value - b.value & ~0);
    }

    public SequenceNumber minusOffset(int offset) {
        return new SequenceNumber(value - offset & ~0);
    }

    public SequenceNumber plus(int offset) {
        return new SequenceNumber(value + offset & ~0);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SequenceNumber)) {
            return false;
        }
        SequenceNumber b = (SequenceNumber) o;
        return value == b.value;
    }
}
