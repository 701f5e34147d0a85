package com.milalia.eptt.core.common;

/** A call's emergency state; the data plane sends and reads it by ordinal (0 none, 1 emergency). */
public enum EmergencyState {
    NO_EMERGENCY,
    EMERGENCY
}
