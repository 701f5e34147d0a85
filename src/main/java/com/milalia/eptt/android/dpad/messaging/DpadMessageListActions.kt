/*
 * Keeps the visibility flags for the message list's mark-all-read and delete-all actions in step
 * with message counts. The constructor seeds the flags from the repository's current counts, then
 * launches a main-thread coroutine that recomputes them on each list-update event from the event
 * source. layout() describes the two actions, and their visibility lambdas read the current flags
 * each time they are evaluated, so later updates take effect without rebuilding the group.
 */
package com.milalia.eptt.android.dpad.messaging

import com.milalia.eptt.android.dpad.actions.dsl.action_group
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import zennonor.MessageManagerEventSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.messaging.ui.MessListActionState
import app.call3.MessagingRepository
import kotlin.coroutines.CoroutineContext

class DpadMessageListActions(
    val messageUseCase: MessagingRepository,
    val messMngListener: MessageManagerEventSource
) : CoroutineScope {

    /**
     * Log tag shared by every log line in this class.
     */
    private val dpadMessListAction: String = "DMLA"

    /**
     * Replaced as a whole rather than mutated; the fragment also overwrites it directly to hide an
     * action before new counts arrive.
     */
    var actionState: MessListActionState = MessListActionState(false, false)
    private var startedJob: Job? = null

    init {
        setMessListActionState(
            messageUseCase.count,
            messageUseCase.unreadCount
        )
        if (startedJob == null) {
            startedJob = launch {
                Debugger.i(dpadMessListAction, " onStarted called for dpadMessListAction")
                // Collection runs until the coroutine is cancelled; events other than list updates
                // are ignored.
                messMngListener.events().collect { event ->
                    when (event) {
                        is MessageManagerEvent.MessageListUpdateEvent -> {
                            setMessListActionState(event.totalCount, event.unopenedCount)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Each read yields a new Job paired with Dispatchers.Main, so the collector started in init
     * runs on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    fun setMessListActionState(
        count: Int,
        unreadCount: Int
    ) {
        // Zero or negative counts hide an action; for example, count 4 and unreadCount 0 give
        // showDelete true and showMarkAsRead false.
        val showMarkAsRead = unreadCount > 0
        val showDelete = count > 0
        // The constructor takes the delete flag first, then the mark-as-read flag.
        actionState = MessListActionState(showDelete, showMarkAsRead)
        Debugger.i(
            dpadMessListAction, "setMessListActionState " +
                    "unreadCount  = $unreadCount" +
                    " showMarkAsRead = ${actionState.showMarkAsRead}" +
                    "  totalCount   = $count" +
                    "   showDelete    =  ${actionState.showDelete}"
        )
    }

    fun layout() = action_group {
        screenId = ESChatScreen.MessageList.destinationId
        action {
            actionId = R.id.screen_action_mark_all_read
            labelRes = R.string.mark_all_read
            // Evaluated on demand, so it reflects whatever actionState holds at that moment.
            visibility = { actionState.showMarkAsRead }
        }
        action {
            actionId = R.id.screen_action_delete_all_messages
            labelRes = R.string.delete_all
            visibility = { actionState.showDelete }
        }
    }
}
