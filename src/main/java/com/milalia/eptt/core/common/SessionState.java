/*
 * Maps the core session's numeric state codes to readable names for log lines; getName is a pure
 * lookup over the constants and keeps no state.
 */
package com.milalia.eptt.core.common;

/**
 * Names of the core session's states (CoreManager.sessionState) for logs.
 */
public final class SessionState {
    public static final int STOPPED = 0;
    public static final int UNREGISTERED = 1;
    public static final int REGISTERING = 2;
    public static final int AUTHENTICATING = 3;
    public static final int REGISTERED = 4;
    /**
     * The codes are not contiguous: 5 to 8, 12 and 13 have no constant here.
     */
    public static final int CONFIG_UPDATE = 9;
    public static final int PROVISIONING = 10;
    public static final int OFFLINE = 11;
    public static final int SIGNING_OUT = 14;
    public static final int WAITING_FOR_SIGN_IN = 15;

    private SessionState() {
    }

    public static String getName(int state) {
        switch (state) {
            case STOPPED: return "STOPPED";
            case UNREGISTERED: return "UNREGISTERED";
            case REGISTERING: return "REGISTERING";
            case AUTHENTICATING: return "AUTHENTICATING";
            case REGISTERED: return "REGISTERED";
            case CONFIG_UPDATE: return "CONFIG_UPDATE";
            case PROVISIONING: return "PROVISIONING";
            case OFFLINE: return "OFFLINE";
            case SIGNING_OUT: return "SIGNING_OUT";
            case WAITING_FOR_SIGN_IN: return "WAITING_FOR_SIGN_IN";
            // Any other code comes back with its number, so getName(7) gives "UNKNOWN(7)" and the
            // raw value still shows in logs.
            default: return "UNKNOWN(" + state + ")";
        }
    }
}
