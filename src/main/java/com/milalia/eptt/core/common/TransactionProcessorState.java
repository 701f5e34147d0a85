package com.milalia.eptt.core.common;

/**
 * States of a web transaction processor: 0 idle, 1 processing, 2 paused, 3 pausing (paused once
 * the transaction in flight ends), 4 waiting out a backoff.
 */
public class TransactionProcessorState {
    public static final int IDLE = 0;
    public static final int PROCESSING = 1;
    public static final int PAUSED = 2;
    public static final int PAUSING = 3;
    public static final int BACKOFF = 4;

    public static String getName(int state) {
        switch (state) {
            case IDLE:
                return "IDLE";
            case PROCESSING:
                return "PROCESSING";
            case PAUSED:
                return "PAUSED";
            case PAUSING:
                return "PAUSING";
            case BACKOFF:
                return "BACKOFF";
            default:
                return "UNKNOWN";
        }
    }
}
