/*
 * Defines the integer result codes of messaging operations and converts between each code and its
 * constant name, so a code can be written out as text and read back. getName and parseString are
 * inverses for every defined code, but each handles unknown input in its own way.
 */
package com.milalia.eptt.core.common;

public final class MessagingResult {

    public static final int SUCCESS = 0;
    public static final int AUTHENTICATION_FAILURE = 1;
    public static final int COMMAND_FAILURE = 2;
    public static final int INVALID_PARAMS = 3;
    public static final int INVALID_MID = 4;
    public static final int NOT_ALLOWED = 5;

    public static final int BAD_RESPONSE = 100;

    public static final int UNKNOWN_FAILURE = 101;

    /**
     * Returns the constant's name, e.g. 100 gives "BAD_RESPONSE"; any value without a case, such
     * as -1 or 6, gives "UNKNOWN", which is not the name of any constant here.
     */
    public static final String getName(final int eventType) {
        String name;
        switch (eventType) {
            case SUCCESS:
                name = "SUCCESS";
                break;
            case AUTHENTICATION_FAILURE:
                name = "AUTHENTICATION_FAILURE";
                break;
            case COMMAND_FAILURE:
                name = "COMMAND_FAILURE";
                break;
            case UNKNOWN_FAILURE:
                name = "UNKNOWN_FAILURE";
                break;
            case INVALID_PARAMS:
                name = "INVALID_PARAMS";
                break;
            case INVALID_MID:
                name = "INVALID_MID";
                break;
            case NOT_ALLOWED:
                name = "NOT_ALLOWED";
                break;
            case BAD_RESPONSE:
                name = "BAD_RESPONSE";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }

    /**
     * Matches the exact, case-sensitive name, so "BAD_RESPONSE" gives 100 but "bad_response" or
     * "UNKNOWN" gives -1; a null argument throws NullPointerException from the string switch.
     */
    public static final int parseString(final String type) {
        switch (type) {
            case "SUCCESS":
                return SUCCESS;
            case "AUTHENTICATION_FAILURE":
                return AUTHENTICATION_FAILURE;
            case "COMMAND_FAILURE":
                return COMMAND_FAILURE;
            case "UNKNOWN_FAILURE":
                return UNKNOWN_FAILURE;
            case "INVALID_PARAMS":
                return INVALID_PARAMS;
            case "INVALID_MID":
                return INVALID_MID;
            case "NOT_ALLOWED":
                return NOT_ALLOWED;
            case "BAD_RESPONSE":
                return BAD_RESPONSE;
            default:
                return -1;
        }
    }
}
