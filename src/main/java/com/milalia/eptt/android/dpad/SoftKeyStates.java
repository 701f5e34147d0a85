package com.milalia.eptt.android.dpad;

/**
 * SoftKeyStates enumeration class represents the different states of the soft keys on the interface.
 */
public enum SoftKeyStates {
    /**
     * Renaming a constant changes its name() and what valueOf() accepts.
     */
    DEFAULT,
    SCROLL,
    CHAT,
    ATTACHMENT,
    REFRESH_PRESENCE,
    SHOW_ACTIVE_CHANNELS,
    SHOW_ALL_CHANNELS,
    SEND_MESSAGE,
    ACTIVATE,
    EMAIL_SUPPORT
}
