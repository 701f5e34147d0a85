/*
 * Defines the integer codes of messaging transaction types, numbered 0 to 7 without gaps, and
 * converts between each code and its constant name. getName turns a code into text and parseString
 * reads that text back, so parseString(getName(t)) returns t for each of the eight codes.
 */
package com.milalia.eptt.core.common;

public final class MessagingTransactionType {
    public static final int GET_MESSAGE_LIST = 0;
    public static final int GET_MESSAGE = 1;
    public static final int SEND_MESSAGE = 2;
    public static final int STATUS_MESSAGE = 3;
    public static final int MARK_ALL_AS_READ = 4;
    public static final int DELETE_ALL = 5;
    public static final int GET_STATUS_LIST = 6;
    public static final int GET_MESSAGE_STATE = 7;

    /**
     * Codes outside 0 to 7 fall to the default and yield "UNKNOWN"; for example getName(8) returns
     * "UNKNOWN" rather than throwing.
     */
    public static String getName(final int transactionType) {
        String name;
        switch (transactionType) {
            case GET_MESSAGE_LIST:
                name = "GET_MESSAGE_LIST";
                break;
            case GET_MESSAGE:
                name = "GET_MESSAGE";
                break;
            case SEND_MESSAGE:
                name = "SEND_MESSAGE";
                break;
            case STATUS_MESSAGE:
                name = "STATUS_MESSAGE";
                break;
            case MARK_ALL_AS_READ:
                name = "MARK_ALL_AS_READ";
                break;
            case DELETE_ALL:
                name = "DELETE_ALL";
                break;
            case GET_STATUS_LIST:
                name = "GET_STATUS_LIST";
                break;
            case GET_MESSAGE_STATE:
                name = "GET_MESSAGE_STATE";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }

    /**
     * Returns -1 for any text that is not an exact constant name, including "UNKNOWN" and
     * lowercase forms; a null string throws NullPointerException because a switch on a String
     * dereferences it.
     */
    public static int parseString(final String type) {
        switch (type) {
            case "GET_MESSAGE_LIST":
                return GET_MESSAGE_LIST;
            case "GET_MESSAGE":
                return GET_MESSAGE;
            case "SEND_MESSAGE":
                return SEND_MESSAGE;
            case "STATUS_MESSAGE":
                return STATUS_MESSAGE;
            case "MARK_ALL_AS_READ":
                return MARK_ALL_AS_READ;
            case "DELETE_ALL":
                return DELETE_ALL;
            case "GET_STATUS_LIST":
                return GET_STATUS_LIST;
            case "GET_MESSAGE_STATE":
                return GET_MESSAGE_STATE;
            default:
                return -1;
        }
    }
}
