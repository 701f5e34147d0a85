package com.milalia.eptt.android.util;

/** How the start tab is chosen, as logged: the default tab, or the current one (feature value 5). */
public enum TabMode {
    DEFAULT,
    CURRENT
}
