/*
 * Holds call timer and resend-count settings, starting from built-in defaults. Callers overwrite
 * the public fields, then call sanityCheck to put back a default for any timer or count that is
 * zero or negative. dump writes the current values to the debug log, but only when its filter bit
 * is set.
 */
package com.milalia.eptt.core.common;

import app.core.DebugLog;

public class CallTimers {
    private static final int RESEND_TIMER_DEFAULT = 500;
    private static final int MAX_RESENDS_DEFAULT = 2;
    private static final int FLOOR_RESEND_TIMER_DEFAULT = 300;
    private static final int FLOOR_TAKEN_PING_TIMER_DEFAULT = 1000;
    private static final int SUPERVISION_TIMER_DEFAULT = 10000;
    private static final int HELLO_RESEND_TIMER_DEFAULT = 500;
    private static final int MAX_HELLO_RESENDS_DEFAULT = 4;

    public int resendTimer = RESEND_TIMER_DEFAULT;
    public int floorResendTimer = FLOOR_RESEND_TIMER_DEFAULT;
    public int supervisionTimer = SUPERVISION_TIMER_DEFAULT;
    public int floorTakenPingTimer = FLOOR_TAKEN_PING_TIMER_DEFAULT;
    public int helloResendTimer = HELLO_RESEND_TIMER_DEFAULT;
    public int maxResends = MAX_RESENDS_DEFAULT;
    public int maxHelloResends = MAX_HELLO_RESENDS_DEFAULT;
    /**
     * Starts at 2, the same value sanityCheck restores through MAX_RESENDS_DEFAULT, since there is
     * no separate default constant for floor resend counts.
     */
    public int maxFloorResends = 2;
    /**
     * Starts at 0 and is not touched by sanityCheck, so whatever value is set, including zero or a
     * negative number, is kept.
     */
    public int jitterBufferDuration;

    public void dump() {
        // Tests the 0x40 bit of the log filter, the same category 64 passed to each debug1 call,
        // so nothing is logged when that category is off.
        if ((DebugLog.getFilter() & 0x40) == 64) {
            DebugLog.debug1(64, "resendTimer: ", resendTimer);
            DebugLog.debug1(64, "floorResendTimer: ", floorResendTimer);
            DebugLog.debug1(64, "supervisionTimer: ", supervisionTimer);
            DebugLog.debug1(64, "floorTakenPingTimer: ", floorTakenPingTimer);
            DebugLog.debug1(64, "helloResendTimer: ", helloResendTimer);
            DebugLog.debug1(64, "maxResends: ", maxResends);
            DebugLog.debug1(64, "maxHelloResends: ", maxHelloResends);
            DebugLog.debug1(64, "maxFloorResends: ", maxFloorResends);
            DebugLog.debug1(64, "jitterBufferDuration: ", jitterBufferDuration);
        }
    }

    /**
     * Replaces every non-positive timer and count with its default, e.g. resendTimer -5 becomes
     * 500 and maxHelloResends 0 becomes 4. Positive values are kept as they are, with no upper
     * bound.
     */
    public void sanityCheck() {
        if (resendTimer <= 0) {
            resendTimer = RESEND_TIMER_DEFAULT;
        }
        if (maxResends <= 0) {
            maxResends = MAX_RESENDS_DEFAULT;
        }

        if (floorResendTimer <= 0) {
            floorResendTimer = FLOOR_RESEND_TIMER_DEFAULT;
        }
        if (maxFloorResends <= 0) {
            maxFloorResends = MAX_RESENDS_DEFAULT;
        }

        if (floorTakenPingTimer <= 0) {
            floorTakenPingTimer = FLOOR_TAKEN_PING_TIMER_DEFAULT;
        }

        if (supervisionTimer <= 0) {
            supervisionTimer = SUPERVISION_TIMER_DEFAULT;
        }
        if (helloResendTimer <= 0) {
            helloResendTimer = HELLO_RESEND_TIMER_DEFAULT;
        }
        if (maxHelloResends <= 0) {
            maxHelloResends = MAX_HELLO_RESENDS_DEFAULT;
        }
    }
}
