/*
 * Handles SDK events while contacts are set up: on sign-out it resets the list, and list events
 * carrying a ContactList post status text. Other events are ignored. The view model launches this
 * collector in applyFeatureKeys and cancels it in cleanup.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector
import app.util.CommonUtils

internal class SetupEventHandler(private val model: ContactListViewModel) : FlowCollector<ESChatEvent> {
    override suspend fun emit(value: ESChatEvent) {
        when (value) {
            is ESChatEvent.SessionStateEvent -> {
                // SIGNING_OUT posts an empty list and clears entryIds, the same reset as
                // clearResources.
                if (value.state == SessionState.SIGNING_OUT) {
                    Debugger.i("COLVM", "deregistering, clear contact list")
                    model.contactList.postValue(ContactList())
                    model.entryIds.clear()
                }
            }

            is ESChatEvent.ListDataEvent -> {
                Debugger.i("COLVM", "listData size=${value.list.entryCount} list=${value.list}")
                (value.list as? ContactList)?.let {
                    CommonUtils.postNonEmptyText(model.statusText)
                }
            }
            else -> {}
        }
    }
}
