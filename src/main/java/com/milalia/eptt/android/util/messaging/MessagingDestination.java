/*
 * Six messaging destination values; @Keep stops code shrinking from removing or renaming them.
 */
package com.milalia.eptt.android.util.messaging;

import androidx.annotation.Keep;

@Keep
public enum MessagingDestination {
    CONTACT_LIST,
    GROUP_CHANNEL_LIST,
    MESSAGE_LIST,
    MAP_LIST,
    RECENT_LIST,
    ADHOC_CALL
}
