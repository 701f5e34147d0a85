package com.milalia.eptt.core.common;

/** The call manager's state: no call, a call in progress or being set up, offline. */
public final class CallManagerState {
    public static final int IDLE = 0;
    public static final int ACTIVE = 1;
    public static final int OFFLINE = 2;

    private CallManagerState() {
    }

    public static String getName(int state) {
        switch (state) {
            case IDLE: return "IDLE";
            case ACTIVE: return "ACTIVE";
            case OFFLINE: return "OFFLINE";
            default: return "UNKNOWN(" + state + ")";
        }
    }
}
