/*
 * Converts message-list updates into icon-count notifications. Each MessageListUpdateEvent is
 * logged with its three counts. Only unopenedCount is forwarded, through the iconManager's
 * iconFlow as onIconChanged, and newMessageCount and totalCount are logged only. Every other
 * MessageManagerEvent type is ignored.
 */
package com.milalia.eptt.android.managers

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector
import app.navigation.MessageIconManager

class NewMessageIconEventCollector<T : MessageManagerEvent>(private val iconManager: MessageIconManager) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        when (val event = value) {
            is MessageManagerEvent.MessageListUpdateEvent -> {
                Debugger.i(
                    "NMIM",
                    "update newMessageCount=${event.newMessageCount} unopenedCount=${event.unopenedCount} totalCount=${event.totalCount}"
                )
                // A negative unopened count sends no update, so listeners never receive
                // a negative count from here.
                if (event.unopenedCount >= 0) {
                    // Zero passes the check, so an unopenedCount of 0 still calls
                    // onIconChanged(0), and 5 calls onIconChanged(5).
                    iconManager.iconFlow.notify { onIconChanged(event.unopenedCount) }
                }
            }

            else -> {}
        }
    }
}
