/*
 * Seeds each mode's group from chat list events. When a GroupList arrives, any mode whose group is
 * still null takes the list's first entry, and then the whole list is posted to groupListData.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger

internal suspend fun AutoCallViewModel.observeChatEvents() {
    Debugger.i("EVL", "collect ACTVM")
    eschatEventListener.events.collect { evt ->
        if (evt is ESChatEvent.ListDataEvent) {
            (evt.list as? GroupList)?.also { list ->
                defaultModeData.group ?: list.entries.takeUnless { it.isEmpty() }?.also {
                    defaultModeData.group = it[0] as GroupList.Entry
                }

                historyModeData.group ?: list.entries.takeUnless { it.isEmpty() }?.also {
                    historyModeData.group = it[0] as GroupList.Entry
                }

                recordingModeData.group ?: list.entries.takeUnless { it.isEmpty() }?.also {
                    recordingModeData.group = it[0] as GroupList.Entry
                }

                customModeData.group ?: list.entries.takeUnless { it.isEmpty() }?.also {
                    customModeData.group = it[0] as GroupList.Entry
                }

                groupListData.postValue(list)
            }
        }
    }
}
