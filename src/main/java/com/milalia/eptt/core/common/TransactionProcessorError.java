/*
 * Defines the integer codes for transaction processing errors and converts between a code and its
 * constant name. getName and parseString are inverses for the eight defined codes. getName returns
 * "UNKNOWN" for any other int. parseString returns -1 for any unmatched string and throws
 * NullPointerException on null.
 */
package com.milalia.eptt.core.common;

import java.util.Objects;

public class TransactionProcessorError {
    public static final int GENERAL = 1;
    public static final int SOCKET_CLOSED = 2;
    public static final int SECURITY_VIOLATION = 3;
    public static final int SIGNATURE_FAILURE = 4;
    public static final int NO_DATA = 5;
    public static final int TRANSACTION_CANCELED = 6;
    public static final int SSL_HANDSHAKE_FAILURE = 7;
    public static final int TIMEOUT = 8;

    /**
     * Each branch checks one constant, so a value outside 1 to 8, such as 0 or 9, falls through to
     * "UNKNOWN".
     */
    public static String getName(int code) {
        if (code == GENERAL) {
            return "GENERAL";
        } else if (code == SOCKET_CLOSED) {
            return "SOCKET_CLOSED";
        } else if (code == SECURITY_VIOLATION) {
            return "SECURITY_VIOLATION";
        } else if (code == SIGNATURE_FAILURE) {
            return "SIGNATURE_FAILURE";
        } else if (code == NO_DATA) {
            return "NO_DATA";
        } else if (code == TRANSACTION_CANCELED) {
            return "TRANSACTION_CANCELED";
        } else if (code == SSL_HANDSHAKE_FAILURE) {
            return "SSL_HANDSHAKE_FAILURE";
        } else if (code == TIMEOUT) {
            return "TIMEOUT";
        }
        return "UNKNOWN";
    }

    /**
     * Matching is exact and case-sensitive: "TIMEOUT" gives 8, while "timeout" or " TIMEOUT" gives
     * -1. Callers must test for -1 before using the result as a code.
     */
    public static int parseString(String s) {
        Objects.requireNonNull(s);
        switch (s) {
            case "GENERAL":
                return GENERAL;
            case "SOCKET_CLOSED":
                return SOCKET_CLOSED;
            case "SECURITY_VIOLATION":
                return SECURITY_VIOLATION;
            case "SIGNATURE_FAILURE":
                return SIGNATURE_FAILURE;
            case "NO_DATA":
                return NO_DATA;
            case "TRANSACTION_CANCELED":
                return TRANSACTION_CANCELED;
            case "SSL_HANDSHAKE_FAILURE":
                return SSL_HANDSHAKE_FAILURE;
            case "TIMEOUT":
                return TIMEOUT;
        }
        return -1;
    }
}
