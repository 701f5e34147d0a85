/*
 * Defines the presence codes 0 to 8 and converts between each code and its constant name; getName
 * and parseString are inverses over those nine codes, while out-of-range input gives "UNKNOWN" or
 * -1.
 */
package com.milalia.eptt.core.common;

/**
 * Presence states 0 to 8.
 */
public final class Presence {
    /**
     * One more than the highest code, SIGNED_OUT (8), so it equals the number of states and works
     * as an exclusive upper bound or an array size indexed by presence.
     */
    public static final int PRESENCE_MAX = 9;

    public static final int UNAVAILABLE = 0;
    public static final int AVAILABLE = 1;
    public static final int IN_CALL = 2;
    public static final int DND = 3;
    public static final int NOT_RESPONDING = 4;
    public static final int SILENT = 5;
    public static final int URGENT_COMM_ONLY = 6;
    public static final int CIRCUIT_CALL = 7;
    public static final int SIGNED_OUT = 8;

    public static String getName(final int status) {
        String name;
        switch (status) {
            case UNAVAILABLE:
                name = "UNAVAILABLE";
                break;

            case AVAILABLE:
                name = "AVAILABLE";
                break;

            case IN_CALL:
                name = "IN_CALL";
                break;

            case DND:
                name = "DND";
                break;

            case NOT_RESPONDING:
                name = "NOT_RESPONDING";
                break;

            case SILENT:
                name = "SILENT";
                break;

            case URGENT_COMM_ONLY:
                name = "URGENT_COMM_ONLY";
                break;

            case CIRCUIT_CALL:
                name = "CIRCUIT_CALL";
                break;

            case SIGNED_OUT:
                name = "SIGNED_OUT";
                break;

            // The default has no break, which changes nothing because it is the last branch; e.g.
            // getName(9) returns "UNKNOWN".
            default:
                name = "UNKNOWN";
        }
        return name;
    }

    /**
     * Exact, case-sensitive match, so "dnd" or "UNKNOWN" yields -1; a null argument throws
     * NullPointerException from the string switch.
     */
    public static int parseString(final String presence) {
        switch (presence) {
            case "UNAVAILABLE":
                return UNAVAILABLE;
            case "AVAILABLE":
                return AVAILABLE;
            case "IN_CALL":
                return IN_CALL;
            case "DND":
                return DND;
            case "NOT_RESPONDING":
                return NOT_RESPONDING;
            case "SILENT":
                return SILENT;
            case "URGENT_COMM_ONLY":
                return URGENT_COMM_ONLY;
            case "CIRCUIT_CALL":
                return CIRCUIT_CALL;
            case "SIGNED_OUT":
                return SIGNED_OUT;
            default:
                return -1;
        }
    }
}
