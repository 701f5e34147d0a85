package com.milalia.eptt.jcommon;

/**
 * A sliding window of received sequence numbers used to detect replays.
 */
public class ReplayWindow {
    private SequenceNumber bottom;
    private SequenceNumber top;
    private int bitmap;

    public ReplayWindow() {
        reset(0);
    }

    public void markReceived(int n) {
        SequenceNumber N = new SequenceNumber(n);
        // top == bottom means the window is empty, as it is after reset.
        if (top.equals(bottom)) {
            if (N.equals(top.plus(1))) {
                // Left edge of initial window
                bottom = N;
                top = N;
            } else if (N.compareTo(top) > 0) {
                // Right edge of initial window
                top = N;
                int diff = getSpan();
                if (diff >= 32) {
                    // We skipped a whole window
                    bitmap = 0;
                    bottom = top.minusOffset(33);
                } else {
                    // There may be lower BITS set if N > bottom
                    bitmap = -1 << diff;
                }
            }
        } else {
            if (N.equals(top)) {
                // Replicated
            } else if (N.compareTo(top) > 0) {
                // Skipped slightly ahead
                int diff = N.minus(top).getValue();
                if (diff > 32) {
                    // We skipped a whole window
                    top = N;
                    bitmap = 0;
                    bottom = N.minusOffset(33);
                } else {
                    // The old top becomes bit 0 and is then shifted to bit diff-1. For example,
                    // with top 10 and N 13, it ends up at bit 2.
                    bitmap = (bitmap << 1) | 1;
                    bitmap <<= diff - 1;
                    top = N;
                    slideBottom();
                }
            } else if (N.compareTo(bottom) > 0) {
                // Missed previous, set our sequence
                bitmap = bitmap | (1 << (top.minus(N).getValue() - 1));
                slideBottom();
            } else {
                // Probably a replication
            }
        }
    }

    public void reset(int bottom) {
        // top = bottom = bottom - 1 leaves the window empty, so the argument is the first fresh
        // number.
        top = new SequenceNumber(bottom).minusOffset(1);
        this.bottom = new SequenceNumber(bottom).minusOffset(1);
        bitmap = 0;
    }

    public boolean isFresh(int n) {
        SequenceNumber N = new SequenceNumber(n);
        if (N.compareTo(top) > 0) {
            // ahead of the window
            return true;
        }
        // Only numbers strictly between bottom and top are checked against the bitmap; top itself
        // counts as received.
        if (N.compareTo(bottom) > 0) {
            // Within the window
            if (!N.equals(top)) {
                // Check the bitmap
                int diff = top.minus(N).getValue();
                if ((bitmap & (1 << (diff - 1))) == 0) {
                    // Not yet received
                    return true;
                }
            }
        }
        // Behind window or replication
        return false;
    }

    private void slideBottom() {
        // When all 32 bits are set, everything up to top has been seen and the window collapses
        // onto top.
        if (bitmap == -1) {
            bottom = top;
        } else if (getSpan() > 32) {
            bottom = top.minusOffset(32 + 1);
        }
    }

    /**
     * Counts the numbers strictly between bottom and top; for example, bottom 5 and top 10 give 4.
     */
    public int getSpan() {
        if (bottom.compareTo(top) >= 0) {
            // The set is empty
            return 0;
        } else {
            // The set is not empty
            int diff = top.minus(bottom).getValue();
            return diff - 1;
        }
    }
}
