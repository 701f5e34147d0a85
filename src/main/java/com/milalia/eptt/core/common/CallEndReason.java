package com.milalia.eptt.core.common;

/**
 * Names for the end and cancel reasons the calls carry, for logs and broadcasts. Only the codes
 * the app itself acts on have a name; any other prints as its number.
 */
public final class CallEndReason {
    private CallEndReason() {
    }

    public static String getName(int reason) {
        switch (reason) {
            case 0: return "NORMAL";
            case 2: return "ENDED";
            case 3: return "REJECTED";
            case 5: return "DROPPED";
            case 7: return "LIST_OUT_OF_SYNC";
            case 12: return "NOT_RESPONDING";
            case 15: return "BUSY";
            case 16: return "NO_ANSWER";
            case 17: return "OVERRIDDEN";
            case 24: return "RETRY";
            default: return "REASON_" + reason;
        }
    }
}
