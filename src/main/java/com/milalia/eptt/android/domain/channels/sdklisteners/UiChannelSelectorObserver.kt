/*
 * Listens to channel-selector events, keeps the channel list's transmit selection and receive
 * blocking in step with them, and passes each event on to registered observers. On construction it
 * reads the service configuration if the connection is bound, and starts collecting selector
 * events when the feature key is set. It also watches configuration events, so collection can
 * start or stop later. A channel unblocked because it was selected is re-blocked on a later
 * selection once the receiver has moved to another channel number. An attach-state change forgets
 * all such channels.
 */
package com.milalia.eptt.android.domain.channels.sdklisteners

import util.CallbackRegistry
import util.logInfo

import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.sdklisteners.ChannelSelectorEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ChannelSelectorEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.core.common.Presence
import com.milalia.eptt.jcommon.Debugger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

/**
 * Subscribes to UI generated events and makes sure channel state is updated as necessary
 * Also converts events to interface events
 */
class UiChannelSelectorObserver(
    private val channelSelectorListener: ChannelSelectorEventListener,
    private val eschatListener: ESChatEventListener,
    private val channelListUseCase: ChannelListUseCase,
    private val uiTunables: UiTunables
) : CoroutineScope {

    /**
     * Running selector collector, or null when not collecting; this lets collectEvents keep at
     * most one collector however often it is called with true.
     */
    private var collectJob: Job? = null
    val listeners = CallbackRegistry<ObserverListener>()
    /**
     * Id from the previous SelectGroupEvent, -1 before the first one; it is stored even when that
     * id is not in the channel map.
     */
    private var selectedChannelId = -1
    /**
     * Ids whose receive side was unblocked only because the user selected them while blocked; each
     * is re-blocked later or dropped on an attach change.
     */
    private val temporarilyUnblockedIds = HashSet<Int>()

    init {
        logInfo("CHLSO", "init")

        // The configuration is read only while the connection is bound; otherwise it is null and
        // channelsEnabled falls back to false.
        val config = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.configManager?.configuration else null
        // FK_SHOW_CHANNELS enables channels
        val channelsEnabled = config?.featureKeys?.get(23) ?: false
        if (channelsEnabled) {
            Debugger.i("CHLSO", "init channelsEnabled")
            collectEvents(channelsEnabled)
        }

        // Lives as long as the scope, so a later configuration can turn selector collection on
        // even if it was off at startup.
        launch {
            Debugger.i("EVL", "collect CHLSO")

            eschatListener.events().collect { event ->
                when (event) {
                    is ESChatEvent.SetConfigEvent -> {
                        // A missing configuration or feature key counts as disabled, which cancels
                        // any running collector.
                        val channelsEnabled = event.configuration?.featureKeys?.get(23) ?: false
                        collectEvents(channelsEnabled)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Launched coroutines get no parent Job from this context, so collectJob is the only one
     * cancelled here.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Default

    fun collectEvents(channelsEnabled: Boolean) {
        logInfo("CHLSO", "collectEvents $channelsEnabled ${collectJob == null}")
        // Calls with true, true, false, true leave one collector after the second call, none after
        // the third and a new one after the fourth.
        if (channelsEnabled && collectJob == null) {
            collectJob = launch {
                channelSelectorListener.events.collect { event ->
                    when (event) {
                        is ChannelSelectorEvent.SelectGroupEvent -> {
                            val entry = event.group
                            val change = event.change
                            Debugger.s("CHLSO", "channel selected ${entry.name} change=$change")
                            Debugger.s("CHLSO", "selectGroup: currentChannelNumber=${getCurrentChannelNumber()},groupChannelNumber=${entry.channelNumber},blockedSetSIze=${temporarilyUnblockedIds.size},blockedSet=${temporarilyUnblockedIds.map { id -> channelListUseCase.channelMap[id]?.displayName }}")

                            // An unknown id, or change false, leaves transmit selection alone, but
                            // soft-block handling still runs.
                            val channel = channelListUseCase.channelMap.get(entry.id)
                            if (channel != null && change) {
                                // For a listen-only channel, transmit is deselected and the
                                // receiver is set to its entry, then selectTx is still called with
                                // it.
                                if (channel.entry.listenOnly) {
                                    Debugger.i("CHLSO", "selectListenOnlyChannel: active=${channel.isCallActive()},presence=${Presence.getName(channel.entry.presence)},tx=${channelListUseCase.txChannel?.displayName}")
                                    channelListUseCase.deselectTx(ChannelListUseCase.TxSelectionType.USER_CSM, "csm selecting a listen only channel")
                                    //make sure the receiver is selected
                                    if (ESChatServiceConnection.bound) {
                                        ESChatServiceConnection.coreManager?.service?.coreManager?.channelReceivers?.setChannelForEntry(channel.entry)
                                    }
                                }
                                channelListUseCase.selectTx(channel, ChannelListUseCase.TxSelectionType.USER_CSM, "channel selected from a channel selector")
                            }

                            //handle temporary soft blocks
                            if (!channelListUseCase.isSingleChannelMode) {
                                // If the previous id 5 has channel number 3 and the receiver now
                                // reports 4, it is re-blocked and forgotten; if it still reports
                                // 3, it stays unblocked. A null current number also counts as
                                // different.
                                if (temporarilyUnblockedIds.contains(selectedChannelId)) {
                                    val chanNum = getCurrentChannelNumber()
                                    val selectedChannel = channelListUseCase.channelMap.get(selectedChannelId)
                                    if (chanNum != selectedChannel?.entry?.channelNumber) {
                                        channelListUseCase.requestRxTransition(selectedChannelId, true)
                                        temporarilyUnblockedIds.remove(selectedChannelId)
                                        Debugger.s("CHLSO", "remove temporarily blocked ${entry.name}")
                                    }
                                }

                                // A blocked entry gets its receive side unblocked and is
                                // remembered, so a later selection can undo it.
                                if (entry.blocked) {
                                    Debugger.s("CHLSO", "unblock ${entry.name} rx=${channelListUseCase.channelMap.get(entry.id)?.rx}")
                                    channelListUseCase.requestRxTransition(entry.id, false)
                                    temporarilyUnblockedIds.add(entry.id)
                                    Debugger.s("CHLSO", "add ${entry.name} to temp unblocked set")
                                }
                            }

                            val channelById = channelListUseCase.channelMap.get(entry.id)
                            if (channelById != null) {
                                // Listeners are told only when the id is in the map.
                                listeners.notify { onChannelSelected(channelById) }
                            }
                            // Stored after the block handling, so the next selection compares
                            // against this one.
                            selectedChannelId = entry.id
                        }

                        is ChannelSelectorEvent.AttachStateChangeEvent -> {
                            val isAttached = event.isAttached
                            Debugger.i("CHLSO", "channelSelectorAttachStateChange isAttached=$isAttached")
                            Debugger.s("CHLSO", "channelSelectorAttachStateChange chanNum=${(if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.channelReceivers?.currentChannelNumber else null) ?: -1},id=${channelListUseCase.selectedGroup?.id},name=${channelListUseCase.selectedGroup?.name}")
                            // The secondary flag is true only when the connection is bound and the
                            // receivers report that channel selection is available.
                            uiTunables.remotePrimaryFlag = isAttached
                            uiTunables.remoteSecondaryFlag = (if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.channelReceivers?.isChannelSelectionAvailable() else null) == true
                            // The set is emptied without re-blocking, so those channels keep their
                            // current receive state.
                            temporarilyUnblockedIds.clear()
                            listeners.notify { onAttachStateChanged(isAttached) }
                        }

                        is ChannelSelectorEvent.InvalidChannelEvent -> {
                            val chanNum = event.channel
                            // Nothing is reselected when there is no transmit channel; listeners
                            // are told in either case.
                            channelListUseCase.txChannel?.let { txChannel ->
                                channelListUseCase.selectTxIfActive(txChannel, ChannelListUseCase.TxSelectionType.APP, "invalid channel was selected from a channel selector")
                            }
                            listeners.notify { onInvalidChannelSelected(chanNum) }
                        }
                    }
                }
            }
        } else if (!channelsEnabled) {
            // Cancelling does not empty the soft-block set, so its ids stay there until an attach
            // change or a re-block.
            collectJob?.cancel()
            collectJob = null
        }
    }

    /**
     * Null when the connection is unbound or any link in the chain is null.
     */
    private fun getCurrentChannelNumber(): Int? =
        if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.channelReceivers?.currentChannelNumber else null

    /**
     * Called through listeners from the collector coroutine, one method per selector event type.
     */
    interface ObserverListener {
        fun onChannelSelected(channel: ESChatChannel)
        fun onAttachStateChanged(isAttached: Boolean)
        fun onInvalidChannelSelected(chanNum: Int)
    }
}
