/*
 * Names the eight fragment kinds; @Keep stops code shrinking from removing or renaming the enum
 * and its constants.
 */
package com.milalia.eptt.android.managers;

import androidx.annotation.Keep;

@Keep
public enum FragmentTypeEnum {
    GROUP_MEMBERS_FRAGMENT,
    CHANNEL_LIST_FRAGMENT,
    RECENT_LIST_FRAGMENT,
    GROUP_LIST_FRAGMENT,
    CALL_VIEW_FRAGMENT,
    MAP_FRAGMENT,
    CONTACT_LIST_FRAGMENT,
    MESSAGE_LIST_FRAGMENT,
}
