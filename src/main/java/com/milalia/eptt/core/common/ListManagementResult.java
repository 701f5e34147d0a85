package com.milalia.eptt.core.common;

/**
 * Class used to indicate list operation status
 *
 */
public final class ListManagementResult {
    /**
     * Success
     */
    public static final int SUCCESS                    = 0;
    /**
     * Canceled
     */
    public static final int CANCELED                   = 1;
    /**
     * Failure when authenticating
     */
    public static final int FAILURE_USER_AUTHENTICATION        = 2;
    /**
     * Failure if not allowed
     */
    public static final int FAILURE_NOT_ALLOWED        = 3;
    /**
     * Failure if the name supplied is unknown
     */
    public static final int FAILURE_NAME_UNKNOWN       = 4;
    /**
     * Failure is server can not be reached
     */
    public static final int FAILURE_SERVER_UNAVAILABLE = 5;
    /**
     * Failure if out of memory occurs
     */
    public static final int FAILURE_OUT_OF_MEMORY      = 6;
    /**
     * Failure if the contact list is full
     */
    public static final int FAILURE_CONTACT_LIST_FULL  = 7;
    /**
     * Failure if group list is full
     */
    public static final int FAILURE_GROUP_LIST_FULL    = 8;
    /**
     * Failure if too many group member exist
     */
    public static final int FAILURE_GROUP_MEMBER_LIST_FULL = 9;
    /**
     * Failure if global list is full
     */
    public static final int FAILURE_GLOBAL_LIST_FULL       = 10;
    /**
     * Failure if the group name is invalid
     */
    public static final int FAILURE_INVALID_GROUP_NAME     = 11;
    /**
     * Failure when trying to delete a group
     */
    public static final int FAILURE_GROUP_DELETE_VIOLATION = 12;
    /**
     * Failure if no results are found
     */
    public static final int FAILURE_NO_RESULTS      = 13;
    /**
     * Failed for unknown reason
     */
    public static final int FAILURE_UNKNOWN         = 14;  // Failed for unknown reason
    /**
     * Failure if the username is taken
     */
    public static final int FAILURE_USERNAME_TAKEN  = 15;  // Username is taken

    /**
     * Used for Bulk Contact Add of multiple contacts
     */
    public static final int BULK_CONTACT_NONE_FOUND   = 16;

    /**
     * Used for Bulk Contact Add of multiple contacts, if a duplicate is detected
     */
    public static final int FAILURE_DUPLICATE_NAME   = 17;


    /**
     *  Get a human readable string value of the result code
     */
    public static String getName(int resultCode) {
        // Must stay in step with parseString below. Any unlisted code maps to "UNKNOWN", which
        // parseString turns into -1, not FAILURE_UNKNOWN (14).
        switch (resultCode) {
            case SUCCESS:
                return "SUCCESS";
            case CANCELED:
                return "CANCELED";
            case FAILURE_USER_AUTHENTICATION:
                return "FAILURE_USER_AUTHENTICATION";
            case FAILURE_NOT_ALLOWED:
                return "FAILURE_NOT_ALLOWED";
            case FAILURE_NAME_UNKNOWN:
                return "FAILURE_NAME_UNKNOWN";
            case FAILURE_SERVER_UNAVAILABLE:
                return "FAILURE_SERVER_UNAVAILABLE";
            case FAILURE_OUT_OF_MEMORY:
                return "FAILURE_OUT_OF_MEMORY";
            case FAILURE_CONTACT_LIST_FULL:
                return "FAILURE_CONTACT_LIST_FULL";
            case FAILURE_GROUP_LIST_FULL:
                return "FAILURE_GROUP_LIST_FULL";
            case FAILURE_GROUP_MEMBER_LIST_FULL:
                return "FAILURE_GROUP_MEMBER_LIST_FULL";
            case FAILURE_GLOBAL_LIST_FULL:
                return "FAILURE_GLOBAL_LIST_FULL";
            case FAILURE_INVALID_GROUP_NAME:
                return "FAILURE_INVALID_GROUP_NAME";
            case FAILURE_GROUP_DELETE_VIOLATION:
                return "FAILURE_GROUP_DELETE_VIOLATION";
            case FAILURE_NO_RESULTS:
                return "FAILURE_NO_RESULTS";
            case FAILURE_UNKNOWN:
                return "FAILURE_UNKNOWN";
            case FAILURE_USERNAME_TAKEN:
                return "FAILURE_USERNAME_TAKEN";
            case BULK_CONTACT_NONE_FOUND:
                return "BULK_CONTACT_NONE_FOUND";
            case FAILURE_DUPLICATE_NAME:
                return "FAILURE_DUPLICATE_NAME";
            default:
                return "UNKNOWN";
        }
    }
    /**
     * Inverse of getName. An unknown name gives -1, and null throws NullPointerException.
     */
    public static final int parseString(String str) {
            switch (str) {
                case "SUCCESS": return SUCCESS;
                case "CANCELED": return CANCELED;
                case "FAILURE_USER_AUTHENTICATION": return FAILURE_USER_AUTHENTICATION;
                case "FAILURE_NOT_ALLOWED": return FAILURE_NOT_ALLOWED;
                case "FAILURE_NAME_UNKNOWN": return FAILURE_NAME_UNKNOWN;
                case "FAILURE_SERVER_UNAVAILABLE": return FAILURE_SERVER_UNAVAILABLE;
                case "FAILURE_OUT_OF_MEMORY": return FAILURE_OUT_OF_MEMORY;
                case "FAILURE_CONTACT_LIST_FULL": return FAILURE_CONTACT_LIST_FULL;
                case "FAILURE_GROUP_LIST_FULL": return FAILURE_GROUP_LIST_FULL;
                case "FAILURE_GROUP_MEMBER_LIST_FULL": return FAILURE_GROUP_MEMBER_LIST_FULL;
                case "FAILURE_GLOBAL_LIST_FULL": return FAILURE_GLOBAL_LIST_FULL;
                case "FAILURE_INVALID_GROUP_NAME": return FAILURE_INVALID_GROUP_NAME;
                case "FAILURE_GROUP_DELETE_VIOLATION": return FAILURE_GROUP_DELETE_VIOLATION;
                case "FAILURE_NO_RESULTS": return FAILURE_NO_RESULTS;
                case "FAILURE_UNKNOWN": return FAILURE_UNKNOWN;
                case "FAILURE_USERNAME_TAKEN": return FAILURE_USERNAME_TAKEN;
                case "BULK_CONTACT_NONE_FOUND": return BULK_CONTACT_NONE_FOUND;
                case "FAILURE_DUPLICATE_NAME": return FAILURE_DUPLICATE_NAME;

                default:
                    return -1;
            }
        }
}
