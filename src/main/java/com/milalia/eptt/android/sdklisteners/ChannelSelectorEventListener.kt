/*
 * Relays channel selector callbacks from GroupEventListener as ChannelSelectorEvent values on the
 * public events flow. Each callback logs, wraps its arguments and hands the event to
 * dispatchEvent, which emits it from a new coroutine on the main dispatcher.
 */
package com.milalia.eptt.android.sdklisteners

import app.audio3.GroupEventListener
import app.dispatch.DispatcherProvider
import com.milalia.eptt.android.sdklisteners.event.ChannelSelectorEvent
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * For common code to communicate channel selector events ChannelSelectorEventListener
 * implements GroupEventListener to handle that interface, forwarding them to a shared flow.
 */
class ChannelSelectorEventListener(
    private val dispatchers: DispatcherProvider
) : CoroutineScope, GroupEventListener {

    /**
     * With no replay or buffer, emit waits for every subscriber, and an event sent while there is
     * no subscriber is dropped.
     */
    val events = MutableSharedFlow<ChannelSelectorEvent>()

    override fun onGroupChanged(group: GroupList.Entry, change: Boolean) {
        Debugger.s(TAG, "channelSelected group=${group.name} change=$change")
        dispatchEvent(ChannelSelectorEvent.SelectGroupEvent(group, change))
    }

    override fun onVoiceState(me: Boolean) {
        Debugger.i(
            TAG,
            "channelSelectorAttachStateChange isAttached=$me"
        )
        dispatchEvent(ChannelSelectorEvent.AttachStateChangeEvent(me))
    }

    fun dispatchEvent(event: ChannelSelectorEvent) {
        Debugger.i(TAG, "dispatchEvent event=${event.name}")
        // Callbacks return at once, and delivery happens when the main dispatcher runs this
        // coroutine.
        launch {
            events.emit(event)
        }
    }

    override fun onSessionState(state: Int) {
        dispatchEvent(ChannelSelectorEvent.InvalidChannelEvent(state))
    }

    /**
     * Each read builds a fresh SupervisorJob, so launches share no parent job and none cancels
     * another.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatchers.mainDispatcher() + SupervisorJob()

    companion object {
        private const val TAG = "CSEL"
    }
}
