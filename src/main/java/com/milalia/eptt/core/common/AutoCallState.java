package com.milalia.eptt.core.common;

/** The auto call tester's cycle: off, waiting between calls, talking a burst, listening. */
public enum AutoCallState {
    DISABLED,
    INTER_CALL,
    RECORD,
    PLAY
}
