/*
 * Three coarse call phases: in a call, call ended, or neither.
 */
package com.milalia.eptt.android.model;

import androidx.annotation.Keep;

@Keep
public enum UiCallState {
    InCall,
    CallEnded,
    Default;
}
