/*
 * Six selection kinds, one of which Idle and InitiatedEmergency floor states each carry.
 */
package com.milalia.eptt.android.pttbutton;

import androidx.annotation.Keep;

@Keep
public enum EntrySelectionType {
    ADHOC,
    GROUP,
    LISTEN_ONLY,
    REMOTE,
    NONE,
    ALERT;
}
