package com.milalia.eptt.core.common;

/** A call's state as the call instance reports it: idle, alerting, setting up, connected. */
public final class CallState {
    public static final int IDLE = 0;
    public static final int ALERTING = 1;
    public static final int SETUP = 2;
    public static final int CONNECTED = 3;

    private CallState() {
    }

    public static String getName(int state) {
        switch (state) {
            case IDLE: return "IDLE";
            case ALERTING: return "ALERTING";
            case SETUP: return "SETUP";
            case CONNECTED: return "CONNECTED";
            default: return "UNKNOWN(" + state + ")";
        }
    }
}
