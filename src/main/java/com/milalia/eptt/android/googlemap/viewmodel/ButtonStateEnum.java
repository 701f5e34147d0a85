package com.milalia.eptt.android.googlemap.viewmodel;

import androidx.annotation.Keep;

/**
 * State of a two-state map button: a map context, a map mode or a map detail.
 */
@Keep
public enum ButtonStateEnum {
    ENABLED,
    DISABLED
}
