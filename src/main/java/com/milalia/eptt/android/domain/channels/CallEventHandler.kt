/*
 * Reacts to call events for the channel list. Updates are handed to a coroutine launched on the
 * use case. Floor and emergency events refresh the channel holding the call. A call ending
 * restores the TX selection and detaches the call from its channel. ChannelListUseCase.logState
 * runs before and after each event, so the log shows the state on both sides. Floor idle and taken
 * events also move TX to the first channel flagged as monitored, clearing that flag.
 */
package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.core.common.CallEndReason
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.launch
import app.layout.AppUtils

/**
 * Handles call events for [ChannelListUseCase].
 */
internal class CallEventHandler(
    private val useCase: ChannelListUseCase,
) : (CallEvent) -> Unit {
    override operator fun invoke(event: CallEvent) {
        ChannelListUseCase.logState(useCase)
        when (event) {
            is CallEvent.Update -> useCase.launch {
                // Only Update is handled asynchronously: it runs in the use case's coroutine
                // scope, so it may finish after the closing logState call.
                useCase.onCallEvent(event)
            }
            is CallEvent.EmergencyCall,
            is CallEvent.EmergencyEscalate,
            is CallEvent.EmergencyCancel,
            is CallEvent.EmergencyError,
            is CallEvent.FloorGrantEvent,
            is CallEvent.FloorReleasedEvent,
            is CallEvent.CallDroppedEvent,
            is CallEvent.FloorIdleEvent,
            is CallEvent.FloorTakenEvent,
            -> {
                // Each event in this group refreshes the channel holding its call, whatever its
                // kind.
                useCase.refreshChannelForCall(event.call)
                if (event is CallEvent.FloorIdleEvent || event is CallEvent.FloorTakenEvent) {
                    // Takes the first channel with monitored set, in map iteration order; if
                    // several are set, only that one is handled for this event.
                    val channel = useCase.channelMap.filter { it.value.monitored }.values.firstOrNull()
                    Debugger.i("CHLUC", "checkCsmTx pending=${channel?.monitored}")
                    Debugger.s("CHLUC", "checkCsmTx channel=${channel?.displayName} id=${channel?.entry?.id}")
                    if (channel != null) {
                        // Clearing the flag before moving TX keeps a later floor event from
                        // repeating the move for the same channel.
                        channel.monitored = false
                        // TX moves only when the monitored channel is not already TX; the flag is
                        // cleared either way.
                        if (!channel.isTxSelected) {
                            Debugger.i("CHLUC", "checkCsmTx")
                            Debugger.s("CHLUC", "checkCsmTx move tx: ${useCase.txChannel?.displayName} -> ${channel.displayName}")
                            ChannelListUseCase.moveTxChannel(useCase, channel, "checkCsmTx")
                        }
                    }
                }
            }
            is CallEvent.CallEndedEvent -> {
                val call = event.call
                useCase.apply {
                    Debugger.s("CHLUC", "ended ${findChannelForCall(call)?.displayName} " + "channel=${findChannelForCall(call)?.displayName}")
                    Debugger.i("CHLUC", "ended index=${call.callId},adhocNull=${adhocChannel == null},reason=" + CallEndReason.getName(event.reason))
                    val callId = call.callId
                    // run lets the multi-call branch skip the TX restore with return@run while the
                    // channel cleanup below still runs.
                    run {
                        // In single channel mode with multi-call on, a call whose group differs
                        // from the current default, or that has no default at all, only goes to
                        // handleCallEnded, and TX is not restored.
                        if (isSingleChannelMode && isMultiCallEnabled) {
                            val groupId = call.groupId
                            val csmluc = useCase.defaultCalleeUseCase.currentDefault()
                            if (csmluc == null || groupId != csmluc.id) {
                                handleCallEnded("call ended")
                                return@run
                            }
                        }
                        // TX goes back to the user's choice only once no call is active, and not
                        // when remoteFlagE is set while remoteFlagK is not.
                        if (!callManager.hasActiveCall()) {
                            if (!(uiTunables.remoteFlagE && !uiTunables.remoteFlagK)) {
                                restoreUserSetTx()
                            }
                        }
                    }
                    Debugger.i("CHLUC", "deleteCallFromChannel channelExists=${findChannelForCall(call) != null}")
                    findChannelForCall(call)?.let { channel ->
                        Debugger.s(
                            "CHLUC",
                            "deleteCallFromChannel mapCallName=${channel.displayName},callToDeleteName=${AppUtils.getParticipantLabel(call)},mapCallId=${channelMap[-3]?.call?.priority},callToDeleteId=${call.priority}",
                        )
                        // The channel stops being selectable as soon as its call ends.
                        channel.selectable = false
                        if (channel.entry.id == -3) {
                            // True when some channel in channelsWithUid has the same display name
                            // as adhocChannel.
                            val uid = channelsWithUid.any { it.displayName == adhocChannel?.displayName }
                            Debugger.i("CHLUC", "deleteCallFromChannel $uid ${channelMap[-3]?.call}")
                            // With the selector off and no name match, the id -3 channel is kept:
                            // rx and presence are reset, and deletion is only scheduled when it is
                            // not TX. Otherwise it is deleted at once, but only if it still holds
                            // this same call id.
                            if (!isSelectorEnabled && !uid) {
                                channel.rx = if (isSingleChannelMode) ESChatChannel.RxState.SINGLE_CHANNEL_MODE else ChannelListUseCase.defaultRxState
                                channel.entry.presence = 1
                                if (!call.isMonitoring) {
                                    // Monitoring calls keep the existing entry name; other calls
                                    // set it to the participant label.
                                    channel.entry.name = AppUtils.getParticipantLabel(call)
                                }
                                if (!channel.isTxSelected) {
                                    scheduleAdhocDeletion()
                                }
                            } else if (callId == channelMap[-3]?.call?.callId) {
                                deleteAdhocChannel()
                            }
                        }
                        // The call is cleared before posting the update and refreshing, so both
                        // see the channel without it.
                        channel.call = null
                        uiNotifier.post(deleteCallUpdate)
                        refreshChannelForCall(call)
                    }
                    // The lookup runs again after the cleanup; when its result equals txChannel,
                    // the implicit dwell timer is turned off.
                    if (findChannelForCall(call) == txChannel) {
                        disableImplicitDwellTimer()
                    }
                }
            }
            else -> Unit
        }
        ChannelListUseCase.logState(useCase)
    }
}
