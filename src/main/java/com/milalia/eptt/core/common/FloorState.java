/*
 * Integer codes 0 to 5 for a call's floor position. getName turns a code into its constant's name
 * for logs, and any other value prints as UNKNOWN with the number; for example, 7 gives
 * "UNKNOWN(7)".
 */
package com.milalia.eptt.core.common;

/** A call's floor position as the call processor keeps it. */
public final class FloorState {
    public static final int IDLE = 0;
    public static final int REQUESTED = 1;
    public static final int GRANTED = 2;
    public static final int TAKEN = 3;
    public static final int RELEASING = 4;
    public static final int QUEUED = 5;

    private FloorState() {
    }

    /**
     * Each constant needs its own case here, or it logs as UNKNOWN.
     */
    public static String getName(int position) {
        switch (position) {
            case IDLE: return "IDLE";
            case REQUESTED: return "REQUESTED";
            case GRANTED: return "GRANTED";
            case TAKEN: return "TAKEN";
            case RELEASING: return "RELEASING";
            case QUEUED: return "QUEUED";
            default: return "UNKNOWN(" + position + ")";
        }
    }
}
