package com.milalia.eptt.android.common;

/**
 * This device's part in an emergency: none, the one who raised it, one who receives it, and the
 * emergency recording (AMR) before and after it was delivered.
 */
public enum EmergencyMode {
    NONE,
    INITIATOR,
    RECEIVER,
    AMR,
    AMR_DELIVERED
}
