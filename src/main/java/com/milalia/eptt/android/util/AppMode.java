package com.milalia.eptt.android.util;

/** The application's mode as logged: channel mode (FK_SHOW_CHANNELS) or classic contact/group mode. */
public enum AppMode {
    CHANNEL,
    CLASSIC
}
