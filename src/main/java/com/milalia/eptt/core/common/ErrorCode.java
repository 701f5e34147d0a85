/*
 * Defines the integer error codes as constants and converts between each code and its constant
 * name in both directions. getName maps a value to its name, returning UNKNOWN for any value that
 * has no constant. parseString maps an exact name back to its value, returning -1 for anything
 * else. The values are not contiguous and are not declared in numeric order.
 */
package com.milalia.eptt.core.common;

public final class ErrorCode {
    /**
     * Codes 0 through 5 are contiguous, and codes start at 0, so no constant is negative and -1
     * can serve as the not-found result of parseString.
     */
    public static final int AUTH_FAILURE = 0;
    public static final int SERVER_BUSY = 1;
    public static final int SOFTWARE_INVALID = 2;
    public static final int NETWORK_TIMEOUT = 3;
    public static final int NETWORK_FAILURE = 4;
    public static final int FILESYSTEM_FULL = 5;

    /**
     * Values 6 and 7 are unused, so getName returns UNKNOWN for them.
     */
    public static final int CONFIG_UPDATE_FAILURE_BUSY = 8;
    public static final int CONFIG_UPDATE_FAILURE_TIMEOUT = 9;

    /**
     * Value 10 is unused; 11 through 23 follow without gaps.
     */
    public static final int STARTUP_FAILURE = 11;
    public static final int UPDATE_SERVICE_STATE_FAILURE = 12;
    public static final int UPDATE_PRESENCE_FAILURE = 13;
    public static final int GET_GROUP_MEMBER_PRESENCE_FAILURE = 14;
    public static final int ORIGINATE_ADHOC_CALL_FAILURE = 15;
    public static final int ORIGINATE_GROUP_CALL_FAILURE = 16;
    public static final int LIST_MANAGEMENT_FAILURE = 17;
    public static final int FATAL_ERROR = 18;
    public static final int NETWORK_OFFLINE = 19;
    /**
     * UNTRUSTED (20) and SERVER_UNTRUSTED (31) are separate codes with separate names.
     */
    public static final int UNTRUSTED = 20;

    public static final int KEY_AGREE_FAILED = 21;
    public static final int VP_REQUIRED = 22;
    public static final int SECURITY_ERROR = 23;
    /**
     * Values 24 and 25 are unused.
     */
    public static final int SERVER_AUTH_FAILURE = 26;

    /**
     * ANSWER_CALL_FAILURE and SET_ENTRY_DND_FAILURE take 28 and 29, which leaves 27 unused.
     */
    public static final int ANSWER_CALL_FAILURE = 28;
    public static final int SET_ENTRY_DND_FAILURE = 29;

    /**
     * Values 30 and 32 are unused. From here the constants are declared in descending value order,
     * 55 down to 48; declaration order has no effect on the values.
     */
    public static final int SERVER_UNTRUSTED = 31;
    public static final int SERVER_CERTIFICATE_BAD = 55;
    public static final int SERVER_CERTIFICATE_EXPIRED = 54;
    public static final int SERVER_CERTIFICATE_NAME_MISMATCH = 53;
    /**
     * The CONFIG_UPDATE_FAILURE codes are spread over 8, 9, 38 to 46, 50 to 52, 57 and 59, so a
     * test for that family needs the list of values, not a single range.
     */
    public static final int CONFIG_UPDATE_FAILURE_GENERAL_TRANSIENT = 52;
    public static final int CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR = 51;
    public static final int CONFIG_UPDATE_FAILURE_SECURITY_ERROR = 50;
    public static final int FEATURE_NOT_SUPPORTED = 49;
    public static final int SERVER_TOO_OLD = 48;

    /**
     * 47 is declared here, after 48; 33 through 46 then run in ascending order.
     */
    public static final int PROCESSING_DELAY_EXCEEDED = 47;
    public static final int OPERATION_NOT_ALLOWED = 33;
    public static final int LOCATION_MANAGEMENT_FAILURE = 34;
    public static final int MAX_CALL_LIMIT = 35;
    public static final int CALL_INVALID = 36; //call invalid
    public static final int LIST_SYNC_FAILURE = 37;
    public static final int CONFIG_UPDATE_FAILURE_INTERNAL = 38;
    public static final int CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND = 39;
    public static final int CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED = 40;
    public static final int CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED = 41;
    public static final int CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH = 42;
    public static final int CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED = 43;
    public static final int CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID = 44;
    public static final int CONFIG_UPDATE_FAILURE_USER_NOT_FOUND = 45;
    public static final int CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING = 46;

    /**
     * The last group is declared as 58, 57, 56, then 61, 60, 59.
     */
    public static final int EMAIL_SUPPORT_FAILURE = 58;
    public static final int CONFIG_UPDATE_FAILURE_CODE_EXPIRED = 57;
    public static final int VP_INTERNAL_ERROR = 56;
    /**
     * One above the highest code, 60, so an array of length ERROR_CODE_MAX has an index for every
     * code. It is not itself a code: getName(61) returns UNKNOWN and parseString("ERROR_CODE_MAX")
     * returns -1.
     */
    public static final int ERROR_CODE_MAX = 61;
    public static final int INVALID_PARAMETER = 60;
    public static final int CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT = 59;

    /**
     * Every constant except ERROR_CODE_MAX has a case here, and each case returns the constant's
     * own identifier as text, e.g. getName(36) gives CALL_INVALID. Java rejects duplicate case
     * labels, so this switch also keeps the 53 code values distinct: a new constant that reuses a
     * value fails to compile once its case is added.
     */
    public static String getName(int code)
    {
        switch (code) {
            case AUTH_FAILURE:
                return "AUTH_FAILURE";
            case SERVER_BUSY:
                return "SERVER_BUSY";
            // The cases follow no numeric order; the switch picks the branch by value, so moving a
            // case changes nothing.
            case INVALID_PARAMETER:
                return "INVALID_PARAMETER";
            case SOFTWARE_INVALID:
                return "SOFTWARE_INVALID";
            case NETWORK_TIMEOUT:
                return "NETWORK_TIMEOUT";
            case NETWORK_FAILURE:
                return "NETWORK_FAILURE";
            case FILESYSTEM_FULL:
                return "FILESYSTEM_FULL";
            case MAX_CALL_LIMIT:
                return "MAX_CALL_LIMIT";
            case CALL_INVALID:
                return "CALL_INVALID";
            case LIST_SYNC_FAILURE:
                return "LIST_SYNC_FAILURE";
            case CONFIG_UPDATE_FAILURE_BUSY:
                return "CONFIG_UPDATE_FAILURE_BUSY";
            case CONFIG_UPDATE_FAILURE_TIMEOUT:
                return "CONFIG_UPDATE_FAILURE_TIMEOUT";
            case CONFIG_UPDATE_FAILURE_INTERNAL:
                return "CONFIG_UPDATE_FAILURE_INTERNAL";
            case CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND:
                return "CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND";
            case CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED:
                return "CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED";
            case CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED:
                return "CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED";
            case CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH:
                return "CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH";
            case CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED:
                return "CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED";
            case CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID:
                return "CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID";
            case CONFIG_UPDATE_FAILURE_USER_NOT_FOUND:
                return "CONFIG_UPDATE_FAILURE_USER_NOT_FOUND";
            case CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING:
                return "CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING";
            case PROCESSING_DELAY_EXCEEDED:
                return "PROCESSING_DELAY_EXCEEDED";
            case STARTUP_FAILURE:
                return "STARTUP_FAILURE";
            case UPDATE_SERVICE_STATE_FAILURE:
                return "UPDATE_SERVICE_STATE_FAILURE";
            case UPDATE_PRESENCE_FAILURE:
                return "UPDATE_PRESENCE_FAILURE";
            case GET_GROUP_MEMBER_PRESENCE_FAILURE:
                return "GET_GROUP_MEMBER_PRESENCE_FAILURE";
            case ORIGINATE_ADHOC_CALL_FAILURE:
                return "ORIGINATE_ADHOC_CALL_FAILURE";
            case ORIGINATE_GROUP_CALL_FAILURE:
                return "ORIGINATE_GROUP_CALL_FAILURE";
            case LIST_MANAGEMENT_FAILURE:
                return "LIST_MANAGEMENT_FAILURE";
            case FATAL_ERROR:
                return "FATAL_ERROR";
            case NETWORK_OFFLINE:
                return "NETWORK_OFFLINE";
            case UNTRUSTED:
                return "UNTRUSTED";
            case KEY_AGREE_FAILED:
                return "KEY_AGREE_FAILED";
            case VP_REQUIRED:
                return "VP_REQUIRED";
            // EMAIL_SUPPORT_FAILURE (58) sits among the 21 to 23 cases; its position does not
            // affect the result.
            case EMAIL_SUPPORT_FAILURE:
                return "EMAIL_SUPPORT_FAILURE";
            case SECURITY_ERROR:
                return "SECURITY_ERROR";
            case SERVER_AUTH_FAILURE:
                return "SERVER_AUTH_FAILURE";
            case SERVER_UNTRUSTED:
                return "SERVER_UNTRUSTED";
            case SERVER_CERTIFICATE_BAD:
                return "SERVER_CERTIFICATE_BAD";
            case SERVER_CERTIFICATE_EXPIRED:
                return "SERVER_CERTIFICATE_EXPIRED";
            case SERVER_CERTIFICATE_NAME_MISMATCH:
                return "SERVER_CERTIFICATE_NAME_MISMATCH";
            case CONFIG_UPDATE_FAILURE_GENERAL_TRANSIENT:
                return "CONFIG_UPDATE_FAILURE_GENERAL_TRANSIENT";
            // GENERAL_PERMANENT (59) and GENERAL_TRANSIENT (52) are different values and map to
            // different names.
            case CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT:
                return "CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT";
            case CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR:
                return "CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR";
            case CONFIG_UPDATE_FAILURE_SECURITY_ERROR:
                return "CONFIG_UPDATE_FAILURE_SECURITY_ERROR";
            case CONFIG_UPDATE_FAILURE_CODE_EXPIRED:
                return "CONFIG_UPDATE_FAILURE_CODE_EXPIRED";
            case FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case SERVER_TOO_OLD:
                return "SERVER_TOO_OLD";
            case ANSWER_CALL_FAILURE:
                return "ANSWER_CALL_FAILURE";
            case SET_ENTRY_DND_FAILURE:
                return "SET_ENTRY_DND_FAILURE";
            case OPERATION_NOT_ALLOWED:
                return "OPERATION_NOT_ALLOWED";
            case VP_INTERNAL_ERROR:
                return "VP_INTERNAL_ERROR";
            case LOCATION_MANAGEMENT_FAILURE:
                return "LOCATION_MANAGEMENT_FAILURE";
            // Reached for the unused values 6, 7, 10, 24, 25, 27, 30 and 32, for negative values,
            // and for 61 and above, ERROR_CODE_MAX included.
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Matches the constant names exactly, with case counted; e.g. parseString("CALL_INVALID")
     * gives 36, but "call_invalid" or " CALL_INVALID" gives -1. A null name throws
     * NullPointerException, because a switch on a String dereferences it. For every named code,
     * parseString(getName(code)) returns that code, while getName's UNKNOWN maps back to -1.
     */
    public static int parseString(String name) {
        switch (name) {
            case "AUTH_FAILURE":
                return AUTH_FAILURE;
            case "SERVER_BUSY":
                return SERVER_BUSY;
            // These cases mirror getName's cases in the same order. A constant added to one switch
            // also needs a case in the other, or the round trip between name and value breaks.
            case "INVALID_PARAMETER":
                return INVALID_PARAMETER;
            case "SOFTWARE_INVALID":
                return SOFTWARE_INVALID;
            case "NETWORK_TIMEOUT":
                return NETWORK_TIMEOUT;
            case "NETWORK_FAILURE":
                return NETWORK_FAILURE;
            case "FILESYSTEM_FULL":
                return FILESYSTEM_FULL;
            case "MAX_CALL_LIMIT":
                return MAX_CALL_LIMIT;
            case "CALL_INVALID":
                return CALL_INVALID;
            case "LIST_SYNC_FAILURE":
                return LIST_SYNC_FAILURE;
            case "CONFIG_UPDATE_FAILURE_BUSY":
                return CONFIG_UPDATE_FAILURE_BUSY;
            case "CONFIG_UPDATE_FAILURE_TIMEOUT":
                return CONFIG_UPDATE_FAILURE_TIMEOUT;
            case "CONFIG_UPDATE_FAILURE_INTERNAL":
                return CONFIG_UPDATE_FAILURE_INTERNAL;
            case "CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND":
                return CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND;
            case "CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED":
                return CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED;
            case "CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED":
                return CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED;
            case "CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH":
                return CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH;
            case "CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED":
                return CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED;
            case "CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID":
                return CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID;
            case "CONFIG_UPDATE_FAILURE_USER_NOT_FOUND":
                return CONFIG_UPDATE_FAILURE_USER_NOT_FOUND;
            case "CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING":
                return CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING;
            case "PROCESSING_DELAY_EXCEEDED":
                return PROCESSING_DELAY_EXCEEDED;
            case "STARTUP_FAILURE":
                return STARTUP_FAILURE;
            case "UPDATE_SERVICE_STATE_FAILURE":
                return UPDATE_SERVICE_STATE_FAILURE;
            case "UPDATE_PRESENCE_FAILURE":
                return UPDATE_PRESENCE_FAILURE;
            case "GET_GROUP_MEMBER_PRESENCE_FAILURE":
                return GET_GROUP_MEMBER_PRESENCE_FAILURE;
            case "ORIGINATE_ADHOC_CALL_FAILURE":
                return ORIGINATE_ADHOC_CALL_FAILURE;
            case "ORIGINATE_GROUP_CALL_FAILURE":
                return ORIGINATE_GROUP_CALL_FAILURE;
            case "LIST_MANAGEMENT_FAILURE":
                return LIST_MANAGEMENT_FAILURE;
            case "FATAL_ERROR":
                return FATAL_ERROR;
            case "NETWORK_OFFLINE":
                return NETWORK_OFFLINE;
            case "UNTRUSTED":
                return UNTRUSTED;
            case "KEY_AGREE_FAILED":
                return KEY_AGREE_FAILED;
            case "VP_REQUIRED":
                return VP_REQUIRED;
            case "EMAIL_SUPPORT_FAILURE":
                return EMAIL_SUPPORT_FAILURE;
            case "SECURITY_ERROR":
                return SECURITY_ERROR;
            case "SERVER_AUTH_FAILURE":
                return SERVER_AUTH_FAILURE;
            case "SERVER_UNTRUSTED":
                return SERVER_UNTRUSTED;
            case "SERVER_CERTIFICATE_BAD":
                return SERVER_CERTIFICATE_BAD;
            case "SERVER_CERTIFICATE_EXPIRED":
                return SERVER_CERTIFICATE_EXPIRED;
            case "SERVER_CERTIFICATE_NAME_MISMATCH":
                return SERVER_CERTIFICATE_NAME_MISMATCH;
            case "CONFIG_UPDATE_FAILURE_GENERAL_TRANSIENT":
                return CONFIG_UPDATE_FAILURE_GENERAL_TRANSIENT;
            case "CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT":
                return CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT;
            case "CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR":
                return CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR;
            case "CONFIG_UPDATE_FAILURE_SECURITY_ERROR":
                return CONFIG_UPDATE_FAILURE_SECURITY_ERROR;
            case "CONFIG_UPDATE_FAILURE_CODE_EXPIRED":
                return CONFIG_UPDATE_FAILURE_CODE_EXPIRED;
            case "FEATURE_NOT_SUPPORTED":
                return FEATURE_NOT_SUPPORTED;
            case "SERVER_TOO_OLD":
                return SERVER_TOO_OLD;
            case "ANSWER_CALL_FAILURE":
                return ANSWER_CALL_FAILURE;
            case "SET_ENTRY_DND_FAILURE":
                return SET_ENTRY_DND_FAILURE;
            case "OPERATION_NOT_ALLOWED":
                return OPERATION_NOT_ALLOWED;
            case "VP_INTERNAL_ERROR":
                return VP_INTERNAL_ERROR;
            case "LOCATION_MANAGEMENT_FAILURE":
                return LOCATION_MANAGEMENT_FAILURE;
        }
        // -1 cannot clash with a real code, since every constant is 0 or greater.
        return -1;
    }
}
