package com.milalia.eptt.android.util;

/** The application's mode as logged: channel mode (feature 23) or classic contact/group mode. */
public enum AppMode {
    CHANNEL,
    CLASSIC
}
