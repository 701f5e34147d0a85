/*
 * Watches ESChat events and, for each list event carrying a GroupList, launches a sync of that
 * list in the use case's scope with syncCompletionHandler attached. Other events, and lists that
 * are not a GroupList, are dropped.
 */
package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Collects ESChat events for [ChannelListUseCase] and syncs each new group list. */
internal class GroupListCollector(private val useCase: ChannelListUseCase) : FlowCollector<ESChatEvent> {
    override suspend fun emit(event: ESChatEvent) {
        if (event is ESChatEvent.ListDataEvent) {
            Debugger.v("CHLUC", "new list")
            (event.list as? GroupList)?.let { newList ->
                with(useCase) {
                    Debugger.v("CHLUC", "sync")
                    // Because the sync is launched, emit returns before it finishes.
                    launch { sync(newList) }.invokeOnCompletion(syncCompletionHandler)
                }
            }
        }
    }
}
