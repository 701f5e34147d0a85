/*
 * Consumes call manager events for the channel list. A new call is attached to a channel: an
 * existing group channel, a placeholder -2 channel when a group call has no group entry, or the
 * adhoc path otherwise. Sync then starts, TX may be chosen unless the TX channel's dwell timer is
 * running, and RX priority decides whether the new call is selected for receiving. An SDK change
 * of the selected TX group is forwarded to selectTxForGroup as an APP selection, and other events
 * are ignored. All state lives in the shared ChannelListUseCase, and each step reads channelMap as
 * the earlier steps left it.
 */
package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.android.model.DwellTimer
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

internal class CallManagerEventCollector(
    private val useCase: ChannelListUseCase,
) : FlowCollector<CallManagerEvent> {
    /**
     * Called by the collecting coroutine, so events are handled one at a time, in flow order.
     */
    override suspend fun emit(value: CallManagerEvent) {
        val event = value
        Debugger.i("CHLUC", "channel core use case ${event.name}")
        when (event) {
            is CallManagerEvent.NewCallEvent -> {
                Debugger.s("CHLUC", "new call title=${event.call.title}")
                Debugger.i(
                    "CHLUC",
                    "new call background=" + useCase.common.active + ",index=" + event.call.callId +
                        ",groupCall=" + event.call.isConnected,
                )
                with(useCase) {
                    val call = event.call
                    Debugger.s("CHLUC", "addCallToChannel index=${call.callId},channel=${findChannelForCall(call)?.displayName},groupCall=${call.isConnected},group=${call.groupEntry?.name},tx=${findChannelForCall(call)?.tx},rx=${findChannelForCall(call)?.rx}")
                    // isConnected picks the path: group calls go to a group channel, and all
                    // others go to the adhoc channel.
                    if (call.isConnected) {
                        Debugger.i("CHLUC", "call is for a group")
                        val groupEntry = call.groupEntry
                        if (groupEntry == null) {
                            Debugger.w("CHLUC", "No channel exists to hold call ${call.callId}, creating unknown channel to hold it.")
                            Debugger.i("CHLUC", "createUnknownChannel callIndex=${call.callId}")
                            // Placeholder channel (id -2) holding a group call without a known group
                            val unknownEntry = GroupList.Entry()
                            // Both id and channel number are -2, so the channel is stored and
                            // notified under key -2, and it starts TX-selected only if the TX
                            // manager already points at -2.
                            unknownEntry.id = -2
                            unknownEntry.channelNumber = -2
                            unknownEntry.presence = 2
                            unknownEntry.rxMessages = false
                            val unknownChannel = ESChatChannel(
                                unknownEntry,
                                call,
                                if (isSingleChannelMode) ESChatChannel.RxState.SINGLE_CHANNEL_MODE else ESChatChannel.RxState.ENABLED,
                                if (txManager.txChannelId() == -2) ESChatChannel.TxState.SELECTED else ESChatChannel.TxState.NOT_SELECTED,
                                null, false, false, false, false, false, uiTunables, false, false, false, false, 0,
                            )

                            // Listeners hear of the unknown channel before it is put in
                            // channelMap; the structure change and update notifications come after
                            // the insert.
                            channelNotifier.notify { onUnknownChannelActive(unknownChannel) }
                            // Any -2 channel already in the map is replaced by this one.
                            channelMap[-2] = unknownChannel
                            channelNotifier.notify { onStructureChange() }
                            notifyChannelUpdate(-2)
                        } else {
                            Debugger.s("CHLUC", "addGroupCallToChannel title=${call.title}")
                            val channel = channelMap[groupEntry.id]
                            // If channelMap has no channel for the group id, nothing is attached
                            // or notified here.
                            if (channel != null) {
                                channel.call = call
                                enableRxForEmergency(channel, call)
                                // Outside single channel mode, a recording call on a channel that
                                // is not TX makes that channel TX as a USER selection.
                                if (call.isRecordingCall && !channel.isTxSelected && !isSingleChannelMode) {
                                    transitionTxState(
                                        groupEntry.id,
                                        ChannelListUseCase.TxSelectionType.USER,
                                        "add initiated emergency group call to channel",
                                    )
                                }
                                // In single channel mode an active emergency moves TX to this
                                // group as an APP selection; unlike the check above, this one does
                                // not test isTxSelected.
                                if (isSingleChannelMode && call.isEmergencyActive) {
                                    transitionTxState(
                                        groupEntry.id,
                                        ChannelListUseCase.TxSelectionType.APP,
                                        "add received emergency group call to channel",
                                    )
                                }
                                channelNotifier.notify { onActiveChannelsChanged() }
                                notifyChannelUpdate(groupEntry.id)
                            }
                        }
                    } else {
                        Debugger.i("CHLUC", "call is adhoc, make a new adhoc channel for it")
                        addAdhocCallToChannel(call)
                    }
                    // Sync starts after the call is attached, whichever path above ran.
                    common.startSync()
                    var selectRxOnCallStart = false
                    findChannelForCall(call)?.let { newCallChannel ->
                        Debugger.s("CHLUC", "new call for ${newCallChannel.displayName}  implicit timer=${txChannel?.dwellTimer}")
                        // TX selection is skipped entirely while the current TX channel's dwell
                        // timer runs; with no TX channel the state is null and selection goes
                        // ahead.
                        if (txChannel?.dwellTimer?.state != DwellTimer.State.RUNNING) {
                            // There are three cases. A default entry selects the call and moves TX
                            // to -3 when it is an adhoc call for TX. A channel already TX is
                            // selected again in txManager. A selectable channel is made TX only
                            // when no TX channel exists.
                            if (newCallChannel.isDefaultEntry) {
                                if (isAdhocCallForTx(call)) {
                                    selectCall(call, false)
                                    if (!newCallChannel.isTxSelected) {
                                        transitionTxState(-3, ChannelListUseCase.TxSelectionType.APP, "add adhoc call to channel")
                                    }
                                }
                            } else if (newCallChannel.isTxSelected) {
                                txManager.select(newCallChannel)
                            } else if (newCallChannel.isSelectable && txChannel == null) {
                                selectTx(newCallChannel, ChannelListUseCase.TxSelectionType.APP, "select group because current TX is not assigned")
                            }
                        }
                    }
                    rxPriorityManager.let { priorityManager ->
                        val bestCandidateCall = priorityManager.bestRxChannel()?.call
                        // For example, the new call is selected for RX if the best RX channel has
                        // no call, if the new call scores higher than that channel's call, or if
                        // the RX queue is empty and no timers run; an equal score alone does not
                        // qualify.
                        selectRxOnCallStart = bestCandidateCall == null ||
                            priorityManager.getScore(call) > priorityManager.getScore(bestCandidateCall) ||
                            priorityManager.rxQueueSize() == 0 && areNoTimersRunning()
                    }
                    Debugger.i("CHLUC", "selectRxOnCallStart $selectRxOnCallStart i=${call.callId}")
                    if (selectRxOnCallStart) {
                        selectForRx(call, rxPriorityManager.ranksAboveHead(call), "new call")
                    }
                }
            }
            is CallManagerEvent.SelectedGroupTxChangedEvent -> {
                Debugger.i("CHLUC", "selectedGroupTxChanged")
                val id = event.group.id
                Debugger.s("CHLUC", "selectedGroupTxChanged $id")

                // Tx group assigned by the SDK
                useCase.selectTxForGroup(event.group, ChannelListUseCase.TxSelectionType.APP, "sdk assigned")
            }
            else -> Unit
        }
    }
}
