/*
 * Maintains the channel list as a map from group entry ids to ESChatChannel objects, plus an adhoc
 * slot for individual calls and a slot for calls that match no channel. The map is rebuilt by
 * adapt whenever a group list arrives, and call events keep it current. setConfig starts the event
 * collectors once the configuration enables the feature, and cleanup stops them. TX selection runs
 * from selectTx through transitionTxState and applyTxSelection into enableTx and disableTx, while
 * TxChannelManager holds the tx and dwell ids and PendingTxJob delays a change away from a channel
 * whose call is still active. RxPriorityManager keeps connected calls in a priority queue and
 * chooses the RX call. The dwell logic moves TX to a new call and later returns it to the previous
 * channel when a DwellTimer fires, and all changes reach the UI through the CallbackRegistry
 * notifiers and stateFlow.
 */
package com.milalia.eptt.android.domain.channels

import android.content.Context
import androidx.annotation.Keep
import channels.EmergencyLongPressListener
import channels.PriorityComparator
import channels.TimeComparator
import com.milalia.eptt.android.BackgroundUseCase
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.adapter.ChannelListAdapter
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.model.DwellTimer
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.model.ESChatChannel.RxState
import com.milalia.eptt.android.model.ESChatChannel.TxState
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.service.CoreServiceManager
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.core.common.CallState
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.config.AudioPlayerProvider
import app.dispatch.DispatcherProvider
import app.audio3.CallInfo
import app.audio3.AbstractEventBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import util.CallbackRegistry
import app.core.DebugLog
import app.dynamite.ContactNameFormatter
import timers.isTimerRunning
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListController
import app.call3.ChatService
import app.call3.MessagingRepository
import util.preferences
import util.traceLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

/**
 * Acts as a CoroutineScope for its own collectors, builds emergency long-press listeners for the
 * channel list adapter, and follows view state changes. Its mutable fields are shared between
 * event callbacks, timer tasks and coroutines. Only channelMap, the atomic ids and lastAdhocCall
 * are declared for concurrent access, and only adapt runs under txMutex.
 */
class ChannelListUseCase(
    val context: Context,
    val common: CoreFacade,
    val contacts: ContactListUseCase,
    val groups: GroupListController,
    val callManager: CalleeCallController,
    val messages: MessagingRepository,
    val configManager: AudioPlayerProvider,
    val uiTunables: UiTunables,
    val listManagerUseCase: ChatService,
    val eschatEventListener: ESChatEventListener,
    val callManagerEventListener: CallManagerEventListener,
    val callEventListener: CallEventListener,
    val viewStateManager: AppViewStateManager,
    val defaultCalleeUseCase: DefaultCalleeUseCase,
    val backgroundUseCase: BackgroundUseCase,
    val dispatcher: DispatcherProvider,
) : CoroutineScope, ChannelListAdapter.TouchListenerFactory, AppViewStateManager.ViewStateListener {

    /**
     * Receives the dwell notification text. Setting up an implicit dwell timer sends
     * "txName:lastTalker" with false, its expiry sends the same text with true, and disableDwell
     * sends an empty string with false.
     */
    interface SelectionListener {
        fun onSelectionChanged(
            entryName: String,
            isAdhocCall: Boolean,
        )
    }

    /**
     * APP marks selections the code makes on its own. A user-driven selection cancels the implicit
     * dwell timer, is saved to preferences and still goes through while a dwell is running.
     * USER_CSM also sets csmUpdatePending on the target when the change has to be deferred.
     */
    @Keep
    enum class TxSelectionType {
        APP, USER, USER_CSM;

        val isUserDriven: Boolean get() = this == USER || this == USER_CSM
    }

    /**
     * These callbacks reach the UI: one channel id per onChannelUpdate, onStructureChange at the
     * end of every adapt, onError from adding or removing a contact, and onActiveChannelsChanged
     * whenever the adhoc channel is created or deleted.
     */
    interface ChannelListListener {
        fun onChannelUpdate(update: ChannelUpdated)

        fun onStructureChange()

        fun onError(error: Error)

        fun onActiveChannelsChanged()

        fun onUnknownChannelActive(channel: ESChatChannel)
    }

    /**
     * The numeric codes let callers tell the cases apart. setOnChannelList reports 1 when the
     * contact is already listed, and removeFromChannelList reports 2 when the contact has no group
     * entry and notify is true.
     */
    @Keep
    sealed class Error {
        abstract val code: Int

        object AlreadyInChannelList : Error() {
            override val code: Int = 1
        }

        object NotInChannelList : Error() {
            override val code: Int = 2
        }
    }

    /**
     * Called after the RX button timer has acknowledged the emergency on a channel that has no
     * initiated emergency call.
     */
    interface EmergencyAckListener {
        fun onEmergencyAcknowledged(channel: ESChatChannel)
    }

    /**
     * Fired at the end of each applyTxSelection with the current tx channel, which may be null.
     * RxPriorityManager uses it to re-sort the new tx channel's call.
     */
    interface TxChangeListener {
        fun onTxChange(tx: ESChatChannel?)
    }

    /** The call that was swiped to in the call view */
    var selectedCall: CallInfo? = null

    /**
     * Holds a channel id and the DwellTimer running on it, so adapt can reattach the timer when it
     * creates a new ESChatChannel object for that id. Every path that clears a dwell timer also
     * sets this to null.
     */
    var dwellTimerPair: Pair<Int, DwellTimer>? = null

    /**
     * Holds at most one deferred tx change. A new deferral cancels the old job's timer and
     * callback before it replaces it.
     */
    var pendingTxJob: PendingTxJob? = null

    /** True if emergency call start is latched */
    var emergencyCallStarted = false

    var adhocCallOrAlert = false

    /** True while the call detail view is shown */
    var callDetailVisible = false

    /**
     * Timer for the red emergency button. It is replaced and cancelled again each time
     * launchEmergencyButtonTimer runs.
     */
    var emergencyCallTimer: EmergencyCallTimerTask? = null

    /**
     * Timer for a long press of the RX emergency button on one channel. It stays null when no
     * channel is given.
     */
    var emergencyRxTimer: EmergencyRxButtonPressTimerTask? = null

    /**
     * Stores the adhoc call, contact uid, tx state and dwell timer as they were just before
     * setOnChannelList deletes the adhoc channel for a contact being added to the list.
     */
    var pendingAdhocCallSwap: PendingAdhocCallSwap? = null

    /**
     * Guards the one-time listener registration in setConfig. cleanup resets it, so the next
     * enabled configuration registers everything again.
     */
    var initialized = false

    @Volatile
    var lastAdhocCall: LastCall? = null

    /**
     * The channel whose call was last selected for RX. A collector in setConfig turns each new
     * value into a channel update.
     */
    val stateFlow = MutableStateFlow<ESChatChannel?>(null)

    val channelNotifier = CallbackRegistry<ChannelListListener>()

    val emergencyNotifier = CallbackRegistry<EmergencyAckListener>()

    val uiNotifier = CallbackRegistry<SelectionListener>()

    val txChangeNotifier = CallbackRegistry<TxChangeListener>()

    /**
     * Held by adaptAsync, so two group lists from the event collector and from setConfig never run
     * adapt at the same time.
     */
    val txMutex = Mutex()

    /**
     * The last tx choice made by the user. It starts at -1, and -2 means the user deliberately
     * left tx empty. restoreUserSetTx treats both as "no tx".
     */
    var userSetTx = -1

    /**
     * Keys are group entry ids, plus ADHOC_CALL_ID (-3) for the adhoc channel and -2 for the
     * channel that takes calls matching no other channel.
     */
    val channelMap = ConcurrentHashMap<Int, ESChatChannel>()

    /**
     * txManager and rxPriorityManager must keep this order after channelMap. RxPriorityManager's
     * initializer already reads txChannel, and that needs both of them in place.
     */
    val txManager = TxChannelManager()

    val rxPriorityManager = RxPriorityManager()

    /**
     * Shared timer task for removing an idle adhoc channel. When it fires, it deletes the channel
     * and then restores the user's tx choice. addAdhocCallToChannel and transitionTxState cancel
     * it when the adhoc channel is used again.
     */
    val adhocDeleteTimer = object : AbstractEventBase() {
        override fun expired() {
            Debugger.i("CHLUC", "delete adhoc channel timer expired")
            deleteAdhocChannel()
            restoreUserSetTx()
        }
    }

    /**
     * The tx channel id just before the latest transitionTxState, or -1. It lets that method
     * notice that tx moved away from the adhoc channel.
     */
    var lastTxChannelId = AtomicInteger(-1)

    /**
     * Collectors started by setConfig. cleanup cancels each one and clears the set.
     */
    val launchedJobs = HashSet<Job>()

    /** Setup collectors started by ChannelListController; cleanup() leaves them running. */
    val jobs = HashSet<Job>()

    var adhocSwapEnabled = true

    /** Set while the D-pad channel screen lists only the channels with an active call. */
    var showActiveChannels = false

    /**
     * This only logs whether an individual call already exists when the object is built.
     */
    init {
        traceLog("CHLUC", "init adhocCall=${adhocCall() != null}")
    }

    /**
     * Payload for onChannelUpdate. Its id is a channelMap key, which may be -3 for adhoc.
     */
    data class ChannelUpdated(val id: Int)

    /** The active call that is not a group call: the call the adhoc channel stands for. */
    private fun adhocCall(): CallInfo? = callManager.getActiveCalls()?.firstOrNull { !it.isGroup }

    /**
     * The getter makes a new SupervisorJob on every access, so launched coroutines share no parent
     * job. Each one is stopped only by cancelling its own Job, as cleanup does with launchedJobs.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher.defaultDispatcher() + SupervisorJob()

    /**
     * Requires the core to be ready and FK_ALLOW_LM_GROUPS to be set. Adding contacts to the list
     * and removing them do nothing without it.
     */
    val isDwellEnabled: Boolean
        get() = common.isReady() && common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS)

    /**
     * The group currently chosen by the service's channel selector. It is null when the service is
     * not bound or no channel is available.
     */
    val selectedGroup: GroupList.Entry?
        get() = coreService()?.channelReceivers?.currentChannelIfAvailable

    /**
     * Present only between addAdhocCallToChannel, showCancelledAdhocChannel or adapt creating the
     * adhoc channel and deleteAdhocChannel removing it.
     */
    val adhocChannel: ESChatChannel?
        get() = channelMap[ADHOC_CALL_ID]

    /** Returns the tx channel if one exists */
    val txChannel: ESChatChannel?
        get() {
            // txChannelId() returns -1 when nothing is selected, so this is null unless some
            // channel has that key.
            return channelMap[txManager.txChannelId()]
        }

    val dwellChannel: ESChatChannel?
        get() {
            // Resolves the dwell id set by enableDwell. The id is -1 after disableDwell, which
            // resolves to nothing.
            return channelMap[txManager.dwellChannelId()]
        }

    /**
     * Returns the tx channel, but only while a dwell channel exists. Without a dwell channel it
     * returns null even when a tx channel is selected.
     */
    val dwellingTxChannel: ESChatChannel?
        get() {
            val dwellChannel = dwellChannel ?: return null
            return txChannel
        }

    /**
     * True when either the isolation feature key or the remote primary tunable is set. Many
     * branches then force RX to SINGLE_CHANNEL_MODE and remove adhoc channels right away.
     */
    val isSingleChannelMode: Boolean
        get() = common.isFeatureEnabled(FeatureKey.FK_SINGLE_CHANNEL_ISOLATION) || uiTunables.remotePrimaryFlag

    /**
     * Reads only the configuration, not any timer state. For example, a configured dwell of 0
     * gives false, and 3000 gives true unless single channel mode is on.
     */
    val isDwellRunning: Boolean
        get() {
            val dwellTimeout = configManager.configuration?.dwellTimer?.use ?: 0
            return if (dwellTimeout <= 0) {
                false
            } else {
                !isSingleChannelMode
            }
        }

    /**
     * Read as a feature flag. selectDefaultGroupForTx acts only when it is set.
     */
    val isMultiCallEnabled: Boolean
        get() = common.isFeatureEnabled(FeatureKey.FK_DEFAULT_CALLEE_AUTO_SELECT)

    /**
     * Returns null whenever the service connection is not bound. Every caller therefore uses ?.
     * and does nothing while the service is down.
     */
    private fun coreService(): CoreServiceManager? =
        if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager else null

    /** Propagates a channel update to the UI */
    fun notifyChannelUpdate(identifier: Int) =
        channelNotifier.notify { onChannelUpdate(ChannelUpdated(identifier)) }

    /**
     * Convenience wrapper that sends an update for a channel's entry id.
     */
    private fun notifyChannelEntryUpdate(channel: ESChatChannel) = notifyChannelUpdate(channel.entry.id)

    /**
     * Refreshes every channel that currently carries one of the active calls. It is called after
     * each call manager event.
     */
    private fun notifyCallChannels() {
        callManager.getActiveCalls()?.forEach { notifyCallUpdate(it) }
    }

    /**
     * Does nothing for a call whose channel cannot be resolved through findChannelForCall.
     */
    fun notifyCallUpdate(call: CallInfo) {
        findChannelForCall(call)?.let { notifyChannelUpdate(it.entry.id) }
    }

    /**
     * True only when txChannel resolves to a channel in the map.
     */
    fun hasTxChannel(): Boolean = txChannel != null

    /** True when neither a dwell channel nor an implicit dwell timer on the tx channel exists */
    fun areNoTimersRunning(): Boolean {
        // A missing tx channel counts as having no timer. With no dwell channel and no tx channel,
        // the result is true.
        if (dwellChannel == null) {
            if (txChannel?.dwellTimer == null) {
                return true
            }
        }
        return false
    }

    /** True while FK_ALLOW_CALL_BLOCK, FK_SHOW_CHANNELS and FK_SINGLE_CHANNEL_ISOLATION put the channel selector in single channel isolation. */
    fun isSingleChannelIsolationMode(): Boolean = coreService()?.channelReceivers?.isSingleChannelIsolationMode() == true

    /**
     * True while the channel selector offers a selection. transitionTxState then skips scheduling
     * the removal of the adhoc channel.
     */
    fun isSingleChannelCallPending(): Boolean = coreService()?.channelReceivers?.isChannelSelectionAvailable() == true

    /**
     * Matches a group entry whose uid equals the contact id and whose type is
     * CONTACT_ON_CHANNEL_LIST. Each item is cast to GroupList.Entry.
     */
    fun isContactInChannelList(contact: ContactList.Entry): Boolean {
        val found = coreService()?.groups?.entries?.firstOrNull { item ->
            val group = item as GroupList.Entry
            group.uid == contact.id && group.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST
        } != null
        Debugger.i("CHLUC", "isContactInChannelList $found")
        Debugger.s("CHLUC", "isContactInChannelList ${contact.id}")
        return found
    }

    /**
     * Starts either the red button timer or the RX button timer for the given duration. The
     * existing red button timer is always cancelled first. With the RX button and a null channel,
     * no timer is created.
     */
    fun launchEmergencyButtonTimer(
        duration: Long,
        isRxPttButtonRequested: Boolean,
        channel: ESChatChannel?,
    ) {
        Debugger.i("CHLUC", "launchEmergencyButtonTimer isRxButton = $isRxPttButtonRequested")
        // First stop any existing timer
        emergencyCallTimer?.let { cancelTimer(it) }
        emergencyCallTimer = null
        if (!isRxPttButtonRequested) {
            emergencyCallTimer = EmergencyCallTimerTask()
            Debugger.i("CHLUC", "launchEmergencyButtonTimer schedule timer for red emergency button")
            emergencyCallTimer?.let { scheduleTimer(it, duration) }
        } else {
            emergencyRxTimer = channel?.let { EmergencyRxButtonPressTimerTask(it) }
            Debugger.i("CHLUC", "launchEmergencyButtonTimer schedule timer for RX emergency button")
            emergencyRxTimer?.let { scheduleTimer(it, duration) }
        }
    }

    /**
     * Posts the task on the service's timer scheduler. Without a bound service the task is
     * silently not scheduled.
     */
    fun scheduleTimer(task: AbstractEventBase, duration: Long) {
        coreService()?.timerScheduler?.postDelayed(task, duration)
    }

    /**
     * Cancels through the same scheduler. When the service is not bound, nothing happens.
     */
    fun cancelTimer(task: AbstractEventBase) {
        coreService()?.timerScheduler?.cancel(task)
    }

    /**
     * Keeps only entries with a positive uid, which are the channels tied to a user. Entries built
     * here for adhoc or unknown channels never set a uid.
     */
    val channelsWithUid: kotlin.collections.List<ESChatChannel>
        get() = channelMap.values.filter { it.entry.uid > 0 }

    /**
     * Returns the first channel in map iteration order whose uid appears in the array. An empty
     * array gives null.
     */
    fun findChannelByUids(uids: IntArray): ESChatChannel? =
        channelsWithUid.find { channel ->
            uids.any { channel.entry.uid == it }
        }

    /** Finds the channel for the given user uid */
    fun findChannelByUid(uid: Int): ESChatChannel? =
        channelsWithUid.find { it.entry.uid == uid }

    /**
     * Example: a non-group call titled "Ann" resolves to the contact channel whose displayName is
     * "Ann", and with no such channel to key -3. A group call whose groupEntry is null resolves to
     * key -2, the unknown channel.
     */
    fun findChannelForCall(call: CallInfo): ESChatChannel? {
        val key = if (!call.isGroup) {
            val title = call.title
            // Falls back to the adhoc channel if no contact channel matches
            channelsWithUid.find { it.displayName == title }?.entry?.id ?: ADHOC_CALL_ID
        } else {
            // Group calls are keyed by their entry id, which matches the keys that adapt uses.
            call.groupEntry?.id ?: -2
        }
        // The lookup can still be null, for example when the adhoc or unknown channel does not
        // currently exist.
        return channelMap[key]
    }

    /**
     * Removes a contact-on-channel-list entry. If its channel holds tx, tx is first taken off it.
     * A live call is moved into the adhoc channel. pendingFlag makes sure that removeGroup is
     * requested only once per channel while the removal is still being processed.
     */
    fun removeFromChannelList(contact: ContactList.Entry, notify: Boolean) {
        if (isDwellEnabled) {
            Debugger.i("CHLUC", "removeFromChannelList")
            Debugger.s("CHLUC", "removeFromChannelList id=${contact.id},username=${contact.username} notify=$notify")
            var removalPending = false
            val entry = coreService()?.groups?.getEntryByUid(contact.id)
            if (entry != null) {
                val channel = findChannelByUid(contact.id)
                if (channel != null) {
                    // selectTxIfActive runs the SELECTED branch of applyTxSelection, which turns
                    // tx off or ends a dwell on this channel.
                    selectTxIfActive(channel, TxSelectionType.APP, "remove from channel list")
                    channel.call?.let { call ->
                        addAdhocCallToChannel(call)
                        // The channel can still be tx selected here when the tx change was
                        // deferred by PendingTxJob. In that case tx is pointed at the adhoc
                        // channel that now holds the call.
                        if (channel.isTxSelected()) {
                            selectTxById(
                                ADHOC_CALL_ID,
                                TxSelectionType.APP,
                                "remove from channel list while tx was already set to it, reselect adhoc channel",
                            )
                        }
                    }
                    // When pendingFlag is already set, a removal is in flight and the group is not
                    // removed a second time.
                    removalPending = channel.pendingFlag
                }
                if (!removalPending) {
                    if (channel != null) {
                        channel.pendingFlag = true
                    }
                    groups.removeGroup(entry)
                }
            } else if (notify) {
                channelNotifier.notify { onError(Error.NotInChannelList) }
            }
        }
    }

    /**
     * Example: after the user picked channel 12, userSetTx is 12 and tx returns to it. After the
     * user cleared tx (-2), or before any user choice (-1), the current tx is deselected instead.
     */
    fun restoreUserSetTx() {
        Debugger.i("CHLUC", "restoreUserSetTx ${userSetTx != -2}")
        val id = userSetTx
        if (id != -2 && id != -1) {
            selectTxById(id, TxSelectionType.APP, "restore user set TX")
        } else {
            deselectTx(TxSelectionType.APP, "clear TX since user had it set to nothing userSetTx=$id")
        }
    }

    /**
     * Uses USER, so this selection is saved to preferences and goes through even while a dwell is
     * running.
     */
    fun selectAdhocChannelForTx() {
        Debugger.i("CHLUC", "selectAdhocChannelForTx")
        Debugger.s("CHLUC", "selectAdhocChannelForTx $txChannel")
        adhocChannel?.let { selectTx(it, TxSelectionType.USER, "select adhoc channel for TX") }
    }

    /**
     * Hands the call to the service as the tx call. When that succeeds and exactly one call is
     * active, the call is also selected for RX. Returns false when the service is unbound or
     * refuses the call. A null call is how clearTx clears the selection.
     */
    fun selectCall(call: CallInfo?, isInterrupt: Boolean): Boolean {
        Debugger.s("CHLUC", "selectCall isInterrupt=$isInterrupt i=${call?.callId},t=${call?.title}")
        var selected = false
        coreService()?.let { core ->
            val esCallManager = core.callManager
            val result = esCallManager.setSelectedTxCall(call)
            val calls = esCallManager.activeCalls
            Debugger.i("CHLUC", "selectCall $result ${calls != null && calls.size == 1} ${call != null}")
            if (result) {
                val singleCall = esCallManager.activeCalls?.size == 1
                if (singleCall && call != null) {
                    Debugger.i("CHLUC", "selectCall RX i=${call.callId}")
                    Debugger.s("CHLUC", "selectCall RX i=${call.callId},t=${call.title}")
                    selectForRx(call, isInterrupt, "setSelectedCall")
                }
            }
            selected = result
        }
        return selected
    }

    fun selectDefaultGroupForTx(reason: String) {
        // Acts only when multi-call is enabled and no call is active. The default callee is used
        // only when it is a group, and only when that group has a channel in the map.
        val select = isMultiCallEnabled && !callManager.hasActiveCall()
        Debugger.i("CHLUC", "selectDefaultGroupForTx $select $reason dc=${(defaultCalleeUseCase.getDefaultCallee() as? GroupList.Entry)?.id}")
        if (select) {
            (defaultCalleeUseCase.getDefaultCallee() as? GroupList.Entry)?.let {
                selectTxForGroup(it, TxSelectionType.USER, "Select default group")
            }
        }
    }

    /**
     * Skipped when the call is already the active call. Otherwise it selects the call in the call
     * manager and publishes its channel, which may be null, to stateFlow.
     */
    fun selectForRx(call: CallInfo, interrupt: Boolean, reason: String) {
        if (!call.isActiveCall) {
            Debugger.i("CHLUC", "selectForRx call $reason, bloop=$interrupt")
            val channel = findChannelForCall(call)
            callManager.setSelectedCall(call, interrupt)
            stateFlow.value = channel
        }
    }

    /**
     * Runs on every configuration event and when the service connects. The first enabled
     * configuration registers the collectors, the synchronized call callback and the view-state
     * listener. Each enabled call then re-adapts the service's current group list. A disabled
     * configuration triggers cleanup.
     */
    fun setConfig() {
        Debugger.i("CHLUC", "setConfig")
        val configuration = coreService()?.configManager?.configuration
        if (configuration != null) {
            // Everything below is gated on FK_SHOW_CHANNELS. Listeners are registered once, and
            // every call re-adapts the current group list.
            if (configuration.featureKeys?.get(23) == true) {
                if (!initialized) {
                    initialized = true
                    traceLog("CHLUC", "init")
                    // Sets the shared maximum for concurrent calls from the platform information,
                    // which is read from here on.
                    coreService()?.let { maxConcurrentCalls = it.platformInfo.maxCalls }
                    traceLog("CHLUC", "register eventListener")
                    launchedJobs.add(launch {
                        eschatEventListener.events().collect { event ->
                            (event as? ESChatEvent.ListDataEvent)?.list?.let { if (it is GroupList) adaptAsync(it) }
                        }
                    })
                    traceLog("CHLUC", "register callManager")
                    launchedJobs.add(launch {
                        // One collector instance is kept for the life of this coroutine, so any
                        // state it holds lasts across events.
                        val collector = CallManagerEventCollector(this@ChannelListUseCase)
                        callManagerEventListener.events().collect { event ->
                            // A new call is held by its channel (RX button, emergency acknowledge, status read it), which takes RX/TX for it.
                            collector.emit(event)
                            notifyCallChannels()
                        }
                    })
                    traceLog("CHLUC", "register callEvents")
                    // Keyed by this object's hashCode. RxPriorityManager and PendingTxJob use
                    // their own hashes in the same registry, so the entries do not replace each
                    // other.
                    callEventListener.synchronizedEvents[hashCode()] =
                        CallEventListener.SynchronizedEventCallback("ChannelListUseCase") { event ->
                            // The call's emergency state often comes after its channel took the call.
                            if (event is CallEvent.EmergencyCall) {
                                // Resolves the channel through the group entry id only, so
                                // emergencies on individual calls do not reach
                                // enableRxForEmergency from here.
                                event.call.groupEntry?.let { channelMap[it.id] }?.let { enableRxForEmergency(it, event.call) }
                            }
                            notifyCallUpdate(event.call)
                        }
                    launchedJobs.add(launch {
                        stateFlow.collect { channel -> channel?.let { notifyChannelUpdate(it.entry.id) } }
                    })
                    // Registration makes onViewStateChanged run on every view change until cleanup
                    // removes this listener.
                    viewStateManager.listeners.add(this)
                }
                Debugger.v("CHLUC", "onSdkConfigurationChanged")
                // Launched on every enabled configuration, not only the first. adaptAsync holds
                // txMutex so it cannot overlap with list events.
                launch {
                    coreService()?.groups?.let { adaptAsync(it) }
                }
            } else {
                cleanup()
            }
        }
    }

    /** Runs setConfig on every configuration the service reports. */
    fun collectConfigEvents(): Job = launch {
        // Reacts only to SetConfigEvent. Other events on the same stream are ignored here.
        eschatEventListener.events().collect { event ->
            if (event is ESChatEvent.SetConfigEvent) setConfig()
        }
    }

    /**
     * Called when the service connects, so a configuration that is already loaded is applied
     * without waiting for an event.
     */
    fun onServiceConnected() = setConfig()

    /**
     * Asks the service to put the contact on the channel list. If the adhoc channel currently
     * shows this contact, its call and tx state are saved in pendingAdhocCallSwap and the adhoc
     * channel is deleted. deleteAdhocChannel calls setMode(2) on that call if it is still active.
     */
    fun setOnChannelList(contact: ContactList.Entry) {
        if (isDwellEnabled) {
            if (!isContactInChannelList(contact)) {
                Debugger.i("CHLUC", "setOnChannelList")
                Debugger.s("CHLUC", "setOnChannelList id=${contact.id},username=${contact.username}")
                coreService()?.callSession?.sendContacts("COCL${contact.id}", arrayOf(contact))
                // Compares display names formatted the same way as in adapt, so the adhoc channel
                // of a known contact matches.
                if (adhocChannel?.displayName == ContactNameFormatter.format(contact, false)) {
                    adhocChannel?.call?.let { call ->
                        pendingAdhocCallSwap = PendingAdhocCallSwap(
                            call,
                            contact.id,
                            adhocChannel?.tx,
                            adhocChannel?.dwellTimer,
                        )
                    }
                    deleteAdhocChannel()
                }
            } else {
                channelNotifier.notify { onError(Error.AlreadyInChannelList) }
            }
        }
    }

    /**
     * Records the call the user swiped to. updateRxSelection and popCallFromRxQueue then only
     * switch RX to that call. A non-null call ends any dwell and is selected for both tx and RX
     * directly in the service.
     */
    fun setSwipedCall(call: CallInfo?) {
        Debugger.s("CHLUC", "swipedCall ${selectedCall?.title} -> ${call?.title}")
        selectedCall = call
        if (call != null) {
            if (dwellingTxChannel != null) {
                disableDwell(false)
            }
            coreService()?.let { core ->
                Debugger.i("CMUC", "setSelectedCall i=${call.callId}")
                Debugger.s("CMUC", "setSelectedCall i=${call.callId},t=${call.title}")
                core.callManager.setSelectedTxCall(call)
                core.callManager.setSelectedRxCall(call, false)
            }
        }
    }

    /**
     * Acts on leaving the call detail view. Without a configured dwell, RX follows the head of the
     * queue. With one, the dwelling tx channel's call is reselected for RX unless it is already
     * active. Outside the splash view, the default group is offered for tx each time.
     */
    override fun onViewStateChanged(viewState: ViewState?) {
        Debugger.v("CHLUC", "onAppViewStateChange callDetailVisible=$callDetailVisible viewState=${viewState?.name}")
        val isCallDetail = viewState == ViewState.CallDetailViewState.INSTANCE
        if (!isCallDetail && callDetailVisible) {
            if (!isDwellRunning) {
                rxPriorityManager.updateRxSelection(rxPriorityManager.rxQueue, false)
            } else {
                dwellingTxChannel?.let { channel ->
                    Debugger.i("CHLUC", "dismiss call screen and timer is running")
                    Debugger.s("CHLUC", "select ${channel.displayName}")
                    if (channel.call?.isActiveCall != true) {
                        Debugger.i("CHLUC", "selectForRx channel dismissing call screen and timer is running,bloop=false")
                        channel.call?.let { call ->
                            callManager.setSelectedCall(call, false)
                            stateFlow.value = channel
                        }
                    }
                } ?: Debugger.i("CHLUC", "dismiss call screen and timer not running")
            }
        }
        // Updated last, so the check above compares the new view against the previous visibility.
        callDetailVisible = isCallDetail
        if (viewState != ViewState.SplashViewState.INSTANCE) {
            selectDefaultGroupForTx("onAppViewStateChange")
        }
    }

    /**
     * Decides whether tx should move to the given call. Dwell must be configured, the call must
     * not already be the tx call, and the tx channel's dwell timer must not be running. A
     * lower-priority or held call qualifies only if it belongs to the current dwell channel.
     */
    fun shouldDwell(index: CallInfo): Boolean {
        val isSelectedTx = txChannel?.call == index
        val best = rxPriorityManager.bestChannel()
        val bestRx = rxPriorityManager.bestRxChannel()
        val calls = callManager.getActiveCalls()

        // Example: with a single active call, or when the call is the best channel's call, it
        // counts as higher priority. A queue-head call scoring 12 against a dwelling tx call
        // scoring 10 also counts. Otherwise it counts only when no dwell channel exists.
        val isHigherPriority = when {
            calls?.size == 1 || best?.call == index -> true
            bestRx?.call == index &&
                rxPriorityManager.getScore(index) >
                (dwellingTxChannel?.call?.let { rxPriorityManager.getScore(it) } ?: -1) -> true
            else -> dwellChannel == null
        }

        rxPriorityManager.logRxQueue("CHLUC shouldDwell")

        var shouldDwell = false
        if (isDwellRunning && !isSelectedTx && !rxPriorityManager.isDwellTimerRunning()) {
            if (!isHigherPriority || index.isHeld) {
                // Only keep dwelling on the call the dwell timer belongs to
                if (dwellChannel?.call == index) {
                    shouldDwell = true
                }
            } else {
                shouldDwell = true
            }
        }
        Debugger.s(
            "CHLUC",
            "shouldDwell $shouldDwell,dwellEnabled=$isDwellRunning,selectedTx=${txChannel?.displayName},isSelectedTx=$isSelectedTx,isHigherPriority=$isHigherPriority,best=${best?.displayName},bestRx=${bestRx?.displayName},dwellTimerCallMatch=${dwellChannel?.call == index},timerChannel=${dwellChannel?.displayName}",
        )
        return shouldDwell
    }

    /**
     * Builds an adhoc channel without a call for an adhoc call that did not go ahead, using the
     * configured user as originator. The channel is selected for tx as USER and remembered as
     * lastAdhocCall so adapt can rebuild it. The pairs are uid and name, and at least one pair is
     * needed.
     */
    fun showCancelledAdhocChannel(pairs: Array<Pair<Int, String>>) {
        Debugger.i("CHLUC", "showCancelledAdhocChannel")
        configManager.configuration?.let { configuration ->
            val originatorName = ContactNameFormatter.format(
                configuration.username ?: "",
                configuration.firstname ?: "",
                configuration.lastname ?: "",
            )
            val lastCall = LastCall(
                true,
                configuration.userId,
                pairs.map { it.first }.toTypedArray(),
                originatorName,
            )
            val entry = GroupList.Entry()
            entry.id = ADHOC_CALL_ID
            var rxMessages = false
            var hasLocation = false
            for (uid in lastCall.participantUids) {
                // Stops checking contacts once both flags are true. Unknown uids are skipped.
                if (rxMessages && hasLocation) continue
                val contact = contacts.getEntryByUid(uid) ?: continue
                if (contact.rxMessages) rxMessages = true
                if (contact.hasLocation) hasLocation = true
            }
            entry.rxMessages = rxMessages
            entry.hasLocation = hasLocation
            // Example: three pairs give the plural adhoc title with 3. A single pair uses that
            // pair's name directly.
            entry.name = if (lastCall.participantUids.size > 1) {
                context.getString(R.string.adhoc_call_title, lastCall.participantUids.size)
            } else {
                pairs.first().second
            }
            entry.channelNumber = -2
            entry.presence = 1
            entry.networkType = 0
            // Any existing adhoc channel, including one with a live call, is replaced by this
            // call-less channel.
            val rxState = if (isSingleChannelMode) RxState.SINGLE_CHANNEL_MODE else defaultRxState
            val txState = if (txManager.txChannelId() == ADHOC_CALL_ID) TxState.SELECTED else TxState.NOT_SELECTED
            channelMap[ADHOC_CALL_ID] = ESChatChannel(entry, null, rxState, txState, null, false, false, false, false, false, uiTunables, false, false, false, false, 0)
            channelNotifier.notify { onActiveChannelsChanged() }
            adhocChannel?.let {
                selectTx(it, TxSelectionType.USER, "show cancelled adhoc channel: select adhoc for tx")
            }
            lastAdhocCall = lastCall
        }
    }

    /**
     * In single channel mode the deletion and the tx restore run at once. Otherwise they run 10
     * seconds later unless something cancels adhocDeleteTimer first.
     */
    fun scheduleAdhocDeletion() {
        if (isSingleChannelMode) {
            adhocDeleteTimer.expired()
        } else {
            coreService()?.let {
                Debugger.i("CHLUC", "schedule deletion of adhoc channel after 10000 ms")
                it.timerScheduler.postDelayed(adhocDeleteTimer, 10000L)
            }
        }
    }

    /**
     * An emergency call turns RX back on for its channel whose RX is disabled, toggling the block
     * as the RX button does for a channel without a call (an emergency channel is not toggled).
     */
    fun enableRxForEmergency(channel: ESChatChannel, call: CallInfo) {
        // Requires an active emergency, RX currently DISABLED, call blocking allowed, and a
        // blockable receiver entry. Only then is the block toggled off through the service.
        if (call.isEmergencyActive && channel.rx == RxState.DISABLED && common.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK) &&
            channel.entry.blockable && channel.entry.isReceiver
        ) {
            toggleBlock(channel)
        }
    }

    /**
     * Acknowledges the emergency on the channel's call and refreshes that call's channel. A
     * channel without a call is only logged.
     */
    fun acknowledgeEmergency(channel: ESChatChannel) {
        Debugger.i(
            "CHLUC",
            "acknowledgeEmergency id=${channel.entry.id},eme=${channel.hasEmergency()},active=${channel.isCallActive()}",
        )
        channel.call?.let { call ->
            call.acknowledgeEmergency()
            notifyCallUpdate(call)
        } ?: Debugger.w("CHLUC", "acknowledgeEmergency ignore id=${channel.entry.id}")
    }

    /**
     * Rebuilds channelMap from a group list. New or changed groups get fresh channel objects. RX,
     * tx, call, messaging and dwell state are re-derived for each listed group, ids no longer
     * listed are dropped, and the adhoc and unknown channels are restored. Listeners get
     * onStructureChange at the end.
     */
    fun adapt(list: GroupList) {
        Debugger.v("CHLUC", "adapt sci=$isSingleChannelMode")
        if (txManager.txId.get() == -1) {
            txChannel?.let { notifyChannelUpdate(it.entry.id) }
        }
        val map = channelMap
        val startTime = System.currentTimeMillis()
        val entryIds = HashSet<Int>(list.entries.size)
        // Captured before the removal sweep, which drops key -2 because the group list never
        // contains it.
        val unknownChannel = channelMap[-2]
        var adhoc = channelMap[ADHOC_CALL_ID]
        // When the adhoc channel is missing but lastAdhocCall remembers one, it is rebuilt from
        // that call. Known originators get contact details, and unknown ones get a bare entry.
        if (adhoc == null) {
            val lastCall = lastAdhocCall
            if (lastCall != null) {
                val originatorUid = lastCall.originatorUid
                Debugger.v("CHLUC", "adaptGroups: adhoc: lastAdhocCall originator id=$originatorUid")
                Debugger.s("CHLUC", "createAdhocChannel uid=$originatorUid")
                val contact = contacts.getEntryByUid(originatorUid)
                if (contact != null) {
                    Debugger.i("CHLUC", "createAdhocChannel for last adhoc call, originator is known")
                    Debugger.s("CHLUC", "createAdhocChannel entry=${contact.username}")
                    // Messages count as enabled only if the contact accepts them and messaging is
                    // enabled in the service.
                    val messagesEnabled = contact.rxMessages && (coreService()?.featureStatus?.isFeatureMessagingEnabled() == true)
                    val entry = GroupList.Entry()
                    entry.name = ContactNameFormatter.format(contact, false)
                    entry.id = ADHOC_CALL_ID
                    entry.channelNumber = -2
                    entry.blockable = false
                    entry.blocked = contact.blocked
                    entry.rxMessages = messagesEnabled
                    entry.hasLocation = contact.hasLocation && common.isLocationEnabled()
                    entry.networkType = contact.networkType
                    val hasUnread = messages.containsContact(contact)
                    // Single channel mode takes precedence. Otherwise a blocked contact starts
                    // with RX DISABLED.
                    val rxState = when {
                        isSingleChannelMode -> RxState.SINGLE_CHANNEL_MODE
                        contact.blocked -> RxState.DISABLED
                        else -> RxState.ENABLED
                    }
                    val txState = if (txManager.txChannelId() == ADHOC_CALL_ID) TxState.SELECTED else TxState.NOT_SELECTED
                    adhoc = ESChatChannel(entry, null, rxState, txState, null, messagesEnabled, hasUnread, false, false, false, uiTunables, false, false, false, false, 0)
                }
                // Also reached when the originator's contact lookup failed, so a remembered adhoc
                // call always produces a channel.
                if (adhoc == null) {
                    Debugger.i("CHLUC", "createAdhocChannel for last adhoc call, originator is unknown")
                    val entry = GroupList.Entry()
                    entry.name = lastAdhocCall?.originatorName
                    entry.id = ADHOC_CALL_ID
                    entry.channelNumber = -2
                    entry.presence = 1
                    entry.rxMessages = false
                    entry.hasLocation = false
                    entry.blockable = false
                    entry.networkType = 0
                    val rxState = if (isSingleChannelMode) RxState.SINGLE_CHANNEL_MODE else defaultRxState
                    val txState = if (txManager.txChannelId() == ADHOC_CALL_ID) TxState.SELECTED else TxState.NOT_SELECTED
                    adhoc = ESChatChannel(entry, null, rxState, txState, null, false, false, false, false, false, uiTunables, false, false, false, false, 0)
                }
            }
            // With no remembered call, a live individual call still yields an adhoc channel.
            // addAdhocCallToChannel stores it in the map, and it is read back from there.
            if (adhoc == null) {
                adhoc = adhocCall()?.let { call ->
                    Debugger.v("CHLUC", "adaptGroups: adhoc: use current adhoc call index=${call.callId}")
                    addAdhocCallToChannel(call)
                    channelMap[ADHOC_CALL_ID]
                }
            }
        }
        // A placeholder name with this prefix is replaced by the formatted name of the call's
        // originator.
        if (adhoc != null && adhoc.displayName.startsWith("UID:")) {
            adhoc.entry.name = ContactNameFormatter.formatName(adhoc.call?.originator)
        }

        var created = 0
        for (item in list.entries) {
            if (item is GroupList.Entry) {
                // A new object replaces the old one whenever isSameGroup reports a difference.
                // Flags such as callEnding, pendingFlag and the dwell timer start fresh. The dwell
                // timer is reattached below from dwellTimerPair.
                if (!common.isSameGroup(item, map[item.id]?.entry)) {
                    map[item.id] = ESChatChannel(item, null, RxState.DISABLED, TxState.NOT_SELECTED, null, false, false, false, false, false, uiTunables, false, false, false, false, 0)
                    created++
                }
                map[item.id]?.let { channel ->
                    if (item.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST) {
                        // Contact entries show the contact's current formatted name instead of the
                        // name stored in the group list.
                        contacts.getEntryByUid(item.uid)?.let { item.name = ContactNameFormatter.format(it, false) }
                    }
                    channel.listening = item.rxMessages && (coreService()?.featureStatus?.isFeatureMessagingEnabled() == true)
                    item.hasLocation = item.hasLocation && common.isLocationEnabled()
                    // Binds the first active call whose groupId equals this id. Without one, the
                    // channel's call is cleared.
                    channel.call = callManager.getActiveCalls()?.firstOrNull { it.groupId == channel.entry.id }
                    // Example: with call blocking allowed, an unblocked, blockable, non-broadcast
                    // receiver gets ENABLED and a blocked one gets DISABLED. A broadcast or
                    // non-receiver gets INITIATE_ONLY. Personal groups are always DISABLED outside
                    // single channel mode.
                    channel.rx = when {
                        isSingleChannelMode -> RxState.SINGLE_CHANNEL_MODE
                        item.groupType == GroupList.GroupType.PERSONAL -> RxState.DISABLED
                        item.blockable && common.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK) -> {
                            if (item.isReceiver && item.groupType != GroupList.GroupType.BROADCAST) {
                                if (item.blocked) RxState.DISABLED else RxState.ENABLED
                            } else {
                                RxState.INITIATE_ONLY
                            }
                        }
                        else -> defaultRxState
                    }
                    // Listed in priority order. The tx id wins unless the group is listen-only,
                    // then the dwell id while dwell is configured. A listen-only group tuned on
                    // the selector becomes the tx channel through selectChannelForTx.
                    val txState = when {
                        item.id == txManager.txChannelId() && !item.listenOnly -> TxState.SELECTED
                        item.id == txManager.dwellChannelId() &&
                            (configManager.configuration?.dwellTimer?.use ?: 0) > 0 -> TxState.DWELL_TIMER_ACTIVE
                        item.listenOnly -> {
                            val selectedChannel = coreService()?.channelReceivers?.currentChannelNumber
                            if (selectedChannel == null || selectedChannel != item.channelNumber) {
                                TxState.MONITOR_ONLY
                            } else {
                                txManager.selectChannelForTx(item.id, true)
                                TxState.MONITOR_ONLY_SELECTED
                            }
                        }
                        else -> TxState.NOT_SELECTED
                    }
                    channel.setTx(txState)
                    channel.mailEnabled = messages.isGroupValid(item)
                    // Puts a running dwell timer back onto the channel object, which may be new.
                    if (dwellTimerPair?.first == item.id) {
                        channel.dwellTimer = dwellTimerPair?.second
                    }
                    // Clears the pending flags set by toggleBlock and the pending tx highlight now
                    // that the server's list is current.
                    channel.blockUpdatePending = false
                    channel.highlighted = false
                }
                entryIds.add(item.id)
            }
        }
        // Also removes -3 and -2, which never appear in the list. The code below puts them back
        // when they are still needed.
        val removed = channelMap.keys.subtract(entryIds)
        for (id in removed) {
            channelMap.remove(id)
        }
        // The unknown channel is restored only if it existed before and some active call has no
        // channel of its own. It then carries the last such call.
        coreService()?.callManager?.activeCalls?.forEach { call ->
            if (findChannelForCall(call) == null && unknownChannel != null) {
                unknownChannel.call = call
                channelMap[-2] = unknownChannel
            }
        }
        if (adhoc != null) {
            Debugger.s(
                "CHLUC",
                "adapt ${txManager.txChannelId()} ${adhoc.isCallActive()} ${isTimerRunning(adhocDeleteTimer)}",
            )
            // An adhoc channel is kept while it holds tx, while its call is active, or while its
            // delete timer is still pending. Otherwise it is deleted.
            if (txManager.txChannelId() != ADHOC_CALL_ID && !adhoc.isCallActive() && !isTimerRunning(adhocDeleteTimer)) {
                deleteAdhocChannel()
            } else {
                channelMap[ADHOC_CALL_ID] = adhoc
            }
        }
        coreService()?.channelReceivers?.let { selector ->
            if (selector.isChannelSelectionAvailable()) {
                Debugger.s(
                    "CHLUC",
                    "adaptGroups: found selector: currentSelectedGroup=${selector.currentChannelIfAvailable}, currentSelectedChannel=${selector.currentChannelNumber}",
                )
                // While the adhoc call is active but does not hold tx, tx follows the group tuned
                // on the channel selector.
                selector.currentChannelIfAvailable?.let { group ->
                    channelMap[group.id]?.let { channel ->
                        if (adhocChannel?.isCallActive() == true && adhocChannel?.tx != TxState.SELECTED) {
                            txManager.select(channel)
                            notifyChannelUpdate(channel.entry.id)
                        }
                    }
                }
            }
        }
        Debugger.v(
            "CHLUC",
            "adaptGroups entries=${map.entries.size},created=$created,deleted=${removed.size},adhoc=$adhoc,unknown=$unknownChannel,time=${System.currentTimeMillis() - startTime}ms",
        )
        // Sent once per adapt, after all per-channel updates.
        channelNotifier.notify { onStructureChange() }
    }

    /**
     * Entry point for list events. It holds txMutex so adapt calls never interleave.
     */
    suspend fun adaptAsync(list: GroupList) {
        txMutex.withLock {
            adapt(list)
        }
    }

    /*
     * Adds an individual call to the adhoc channel. MO calls and calls that qualify for tx
     * selection are selected for tx.
     */
    fun addAdhocCallToChannel(call: CallInfo) {
        Debugger.i("CHLUC", "addAdhocCallToChannel index=${call.callId}")
        Debugger.s(
            "CHLUC",
            "addAdhocCallToChannel title=${call.title},index=${call.callId},floorState=${call.callState},callType=${call.callType},isGroupCall=${call.isGroup},isSelectedRx=${call.isActiveCall},state=${call.callState},TXCM.ID=${txManager.txChannelId()},MO=${call.isMobileOriginated()},TYPE=${call.callType}",
        )

        // Cancel pending removal if one is scheduled
        coreService()?.let { coreService ->
            if (coreService.timerScheduler.hasPending(adhocDeleteTimer)) {
                coreService.timerScheduler.cancel(adhocDeleteTimer)
            }
        }
        val channels = channelMap
        val originator = call.originator

        val debugParticipants = call.participants?.filter { it.state == Participant.State.JOINED }?.map { it.name }
        Debugger.s("CHLUC", "createAdhocChannel title=${call.title},originator=${originator?.name},participants=$debugParticipants")

        // The messaging flag requires both the call's message capability and the service's
        // messaging feature.
        val hasRx = call.hasRxMessages() && (coreService()?.featureStatus?.isFeatureMessagingEnabled() == true)

        val entry = GroupList.Entry().apply {
            val activeParticipants = call.participants?.count { it.state == Participant.State.JOINED } ?: 0
            // Example: 4 joined participants give a title with 3. Up to 2 use the call title.
            name = if (activeParticipants > 2) {
                context.getString(R.string.adhoc_call_title, activeParticipants - 1)
            } else {
                call.title
            }
            id = ADHOC_CALL_ID
            channelNumber = -2
            presence = VOIP
            blockable = false
            rxMessages = hasRx

            // True when at least one participant resolves to a contact with location. Unknown
            // participants do not count.
            val locationParticipants = call.participants?.filter { participant ->
                contacts.getEntryByUid(participant.userId)?.hasLocation == true
            }
            hasLocation = !locationParticipants.isNullOrEmpty()
        }

        val unknown = messages.hasParticipants(call.participants)
        val rxState = when {
            isSingleChannelMode -> RxState.SINGLE_CHANNEL_MODE
            else -> RxState.ENABLED
        }
        val txState = if (txManager.txChannelId() == ADHOC_CALL_ID)
            TxState.SELECTED
        else
            TxState.NOT_SELECTED

        // Replaces any existing adhoc channel object, so a dwell timer or highlight on the old
        // object is dropped.
        val channel = ESChatChannel(entry, call, rxState, txState, null, hasRx, unknown, false, false, false, uiTunables, false, false, false, false, 0)

        channels[ADHOC_CALL_ID] = channel

        channelNotifier.notify { onActiveChannelsChanged() }
        notifyChannelUpdate(ADHOC_CALL_ID)

        // Only individual calls are remembered. Participant uids that are 0 or below, and the
        // user's own uid, are left out, so adapt and showCancelledAdhocChannel can rebuild the
        // channel later.
        if (!call.isGroup) {
            val participantUids = call.participants
                ?.map { it.userId }
                ?.filter { it > 0 && it != common.userId }
                ?.toTypedArray()
            lastAdhocCall = LastCall(
                call.isMobileOriginated(),
                call.originator?.userId ?: -1,
                participantUids ?: arrayOf(),
                ContactNameFormatter.formatName(call.originator),
            )
        }

        // An MO call is selected as USER and is therefore saved to preferences. Other qualifying
        // calls are selected as APP and are blocked while a dwell is running.
        if (isAdhocCallForTx(call)) {
            Debugger.i("CHLUC", "addAdhocCallToChannel MO detected, assign it to adhoc channel")
            selectCall(call, false)
            adhocChannel?.let { adhoc ->
                selectTx(
                    adhoc,
                    if (call.isMobileOriginated()) TxSelectionType.USER else TxSelectionType.APP,
                    "MO or alert detected isMo=${call.isMobileOriginated()}",
                )
            } ?: Debugger.w("CHLUC", "cannot select adhoc channel because it doesn't exist")
        }
    }

    /**
     * Returns null until a configuration is loaded, so channels then get no emergency long-press
     * handling.
     */
    override fun createTouchListener(cl: ESChatChannel): EmergencyLongPressListener? {
        return configManager.configuration?.let { config ->
            EmergencyLongPressListener(cl, config, this)
        }
    }

    /**
     * Asks the service to flip the entry's do-not-disturb state. blockUpdatePending stays set
     * until the next adapt. While offline, nothing is sent.
     */
    fun toggleBlock(cl: ESChatChannel) {
        Debugger.i("CHLUC", "toggleBlock")
        Debugger.s("CHLUC", "toggleBlock $cl")
        if (common.isConnected()) {
            cl.blockUpdatePending = true
            common.setDndState(cl.entry, !cl.entry.blocked)
        } else {
            Debugger.w("CHLUC", "toggleBlock: ignored because the network is offline.")
        }
    }

    /**
     * Handles the RX button. A channel with an emergency is left unchanged and gets no update. An
     * unlocked channel with an active call has that call ended once, and a blockable one is also
     * blocked. An unlocked idle channel toggles its block.
     */
    fun transitionRxState(id: Int) {
        val channel = channelMap[id]
        if (channel != null) {
            Debugger.i("CHLUC", "transitionRxState: id=$id, channel=$channel, emergencyActive=${channel.hasEmergency()}")
            if (channel.hasEmergency()) {
                return
            }
            val canToggleBlock = channel.isRxTogglable() && common.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK) &&
                channel.entry.blockable && channel.entry.isReceiver
            if (!channel.isRxLocked()) {
                if (channel.isCallActive()) {
                    // callEnding keeps repeated presses from sending setMode(2) again for the same
                    // call. adapt resets it when it recreates the channel.
                    if (!channel.callEnding) {
                        channel.call?.let { call ->
                            Debugger.s("CHLUC", "endCall channelName=${channel.entry.name}")
                            call.setMode(2)
                            channel.callEnding = true
                        } ?: Debugger.w("CHLUC", "endCall: Call not available")
                    }
                    // Ending the tx channel's call drops its implicit dwell timer and may dwell on
                    // the best remaining RX call.
                    if (channel == txChannel) {
                        disableImplicitDwellTimer()
                        rxPriorityManager.bestRxChannel()?.call?.let { call ->
                            if (shouldDwell(call)) {
                                dwell(call)
                            }
                        }
                    }
                    // With an active call, only an unblocked entry is toggled, so pressing the
                    // button blocks but never unblocks.
                    if (canToggleBlock && !channel.entry.blocked) {
                        Debugger.i("CHLUC", "transitionRxState: change dnd state of active entry")
                        toggleBlock(channel)
                    }
                } else if (canToggleBlock) {
                    Debugger.i("CHLUC", "transitionRxState: change dnd state of entry")
                    toggleBlock(channel)
                }
            }
            notifyChannelUpdate(id)
        } else {
            Debugger.i("CHLUC", "transitionRxState: id=$id not in map")
        }
    }

    /** Transitions the rx state when it currently matches the requested one */
    fun requestRxTransition(id: Int, enabled: Boolean): Boolean {
        // Example: enabled = true acts only when rx is ENABLED, and enabled = false only when it
        // is DISABLED. A missing channel or any other state returns false and nothing happens.
        val channel = channelMap[id]
        if (channel == null ||
            !(enabled && channel.rx == RxState.ENABLED || !enabled && channel.rx == RxState.DISABLED)
        ) {
            return false
        }
        transitionRxState(id)
        return true
    }

    /**
     * Runs only after setConfig initialized. It cancels the launched collectors and removes the
     * view listener. It also empties the whole synchronizedEvents registry, which includes entries
     * registered by RxPriorityManager and PendingTxJob.
     */
    fun cleanup() {
        if (initialized) {
            initialized = false
            Debugger.i("CHLUC", "cleanup")
            for (job in launchedJobs) {
                job.cancel()
            }
            launchedJobs.clear()
            callEventListener.synchronizedEvents.clear()
            viewStateManager.listeners.remove(this)
        }
    }

    /**
     * Entry for selecting tx on a channel. An already selected channel is left alone. While a
     * dwell is in progress, only user-driven selections go through.
     */
    fun selectTx(
        channel: ESChatChannel, selectionType: TxSelectionType, why: String,
    )
    {
        Debugger.i("CHLUC", "selectTx $why")
        Debugger.s("CHLUC", "selectTx channel=$channel selectionType=$selectionType,reason=$why")
        if (channel.isTxSelected()) return
        if (dwellChannel != null && dwellingTxChannel != null && !selectionType.isUserDriven) {
            return
        } else {
            transitionTxState(channel.entry.id, selectionType, why)
        }
    }

    /**
     * An unknown id is only logged.
     */
    fun selectTxById(id: Int, selectionType: TxSelectionType, why: String) {
        channelMap[id]?.let { selectTx(it, selectionType, why) } ?: Debugger.i("CHLUC", "selectTx: ignored")
    }

    /**
     * Runs the transition only for the channel that holds tx. For that channel the SELECTED branch
     * turns tx off, or ends the dwell.
     */
    fun selectTxIfActive(channel: ESChatChannel, selectionType: TxSelectionType, why: String) {
        if (channel.isTxSelected()) transitionTxState(channel.entry.id, selectionType, why)
    }

    /**
     * Turns off whatever channel holds tx. With no tx channel, nothing happens.
     */
    fun deselectTx(selectionType: TxSelectionType, why: String) {
        txChannel?.let { selectTxIfActive(it, selectionType, why) }
    }

    /**
     * Looks up the channel by group id and does nothing when adapt has not created it yet.
     */
    fun selectTxForGroup(group: GroupList.Entry, selectionType: TxSelectionType, why: String) {
        Debugger.i("CHLUC", "selectTx group $why")
        val channel = channelMap[group.id] ?: run {
            Debugger.i("CHLUC", "selectTx group is not in channel map, $why")
            Debugger.s("CHLUC", "selectTx group id=${group.id},name=${group.name},selectionType=$selectionType")
            return
        }
        selectTx(channel, selectionType, why)
    }

    /**
     * Selects or deselects the Tx channel. After updating the tx, the updated channel is
     * propagated to the observer for propagation to the UI.
     */
    fun transitionTxState(channelId: Int, selectionType: TxSelectionType, why: String) {

        Debugger.s("CHLUC", "transitionTxState id=$channelId")

        Debugger.i("CHLUC", "transitionTxState selectionType=$selectionType,contains=${channelMap.containsKey(channelId)},reason=$why")

        // Runs before the map lookup, so a user-driven request drops the implicit dwell timer even
        // for an id that is missing.
        if (selectionType.isUserDriven) disableImplicitDwellTimer()

        val channel = channelMap[channelId] ?: return

        // Recorded before applyTxSelection changes the tx id, so the check below still sees the
        // channel tx moved away from.
        lastTxChannelId.set(txChannel?.entry?.id ?: -1)
        applyTxSelection(channel, selectionType, why)

        // Outside single channel mode, the adhoc channel gets a grace period: selecting it cancels
        // its removal, and moving tx away from an idle one schedules removal.
        if (!isSingleChannelMode) {
            // Cancel pending removal
            if (channelId == ADHOC_CALL_ID && isTimerRunning(adhocDeleteTimer)) {
                coreService()?.let {
                    Debugger.i("CHLUC", "Selecting adhoc channel while delete timer running, cancel timer")
                    it.timerScheduler.cancel(adhocDeleteTimer)
                }
            }
            // Schedule removal of an idle adhoc channel the tx moved away from
            if (lastTxChannelId.get() == ADHOC_CALL_ID) {
                val isCallActive = adhocChannel?.isCallActive() ?: false

                // Deletion is scheduled only if the call is not active, tx did not return to
                // adhoc, and no channel selection is pending.
                if (!isCallActive && txManager.txChannelId() != ADHOC_CALL_ID && !isSingleChannelCallPending()
                ) {
                    scheduleAdhocDeletion()
                }
            }
        } else {
            // In single channel mode a deselected adhoc channel is stale
            val adhoc = adhocChannel
            // In single channel mode a deselected adhoc channel is deleted at once.
            if (adhoc?.tx == TxState.NOT_SELECTED) {
                Debugger.i("CHLUC", "transitionTxState: deselecting adhoc channel in SCI mode")
                deleteAdhocChannel()
            }
        }
    }

    /**
     * A state machine keyed on the channel's current tx state. SELECTED turns tx off. NOT_SELECTED
     * moves tx here, or defers the move. DWELL_TIMER_ACTIVE takes tx back from a dwell. The
     * monitor-only states matter only in single channel mode. User-driven outcomes are saved, and
     * TxChangeListeners are notified at the end.
     */
    fun applyTxSelection(
        channel: ESChatChannel,
        updatedSelectionObject: TxSelectionType = TxSelectionType.APP,
        why: String,
    ) {
        val dwellTimers = channelMap.filterValues { it.dwellTimer != null }.values
        Debugger.i("CHLUC", "transitionTxState $why")
        Debugger.s(
            "CHLUC",
            "transitionTxState channel=${channel.displayName},txChannel=${txChannel?.displayName},selectionType=$updatedSelectionObject,dwellTimerChannel=${dwellChannel?.displayName},dwellingTxChannel=${dwellingTxChannel?.displayName},timers=${dwellTimers.map { it.displayName }}",
        )
        val previousTxState = channel.tx
        when (previousTxState) {
            // Selecting the tx channel again toggles it off. During a dwell only the dwell ends,
            // and tx stays where it is.
            TxState.SELECTED -> {
                if (dwellChannel != null) {
                    disableDwell(false)
                } else {
                    disableTx(channel, true, "already selected")
                }
            }

            TxState.NOT_SELECTED -> {
                txChannel?.let { lastTx ->
                    Debugger.i(
                        "CHL",
                        "isTxReleaseReady isActive=${lastTx.isCallActive()} txReleasableFloorStates=${lastTx.excludedIds} callFloorState=${lastTx.call?.callState}",
                    )
                    // The old tx channel can let go when its call is not active, or when the
                    // call's floor state is listed in excludedIds.
                    val isTxReleaseReady = !lastTx.isCallActive() ||
                        lastTx.excludedIds.contains(lastTx.call?.callState)
                    if (!isTxReleaseReady) {
                        Debugger.i("CHLUC", "setup tx change call listener")
                        // Only one deferred change exists at a time. The old job's highlight,
                        // event callback and timer are removed before it is replaced.
                        pendingTxJob?.let { justPending ->
                            Debugger.i("CHLUC", "pendingTxJob: cancel")
                            justPending.clearPending()
                            callEventListener.synchronizedEvents.remove(justPending.hashCode())
                            coreService()?.let { service ->
                                if (service.timerScheduler.hasPending(justPending.timerTask)) {
                                    service.timerScheduler.cancel(justPending.timerTask)
                                }
                            }
                            pendingTxJob = null
                        }
                        // The job finishes the change when a call event shows the old channel
                        // idle. After job.delay its timer reverts to the old channel if the
                        // highlight is still set.
                        val job = PendingTxJob(lastTx, channel)
                        job.selectionType = updatedSelectionObject
                        pendingTxJob = job
                        coreService()?.timerScheduler?.postDelayed(job.timerTask, job.delay)
                        job.start()
                        channel.csmUpdatePending = updatedSelectionObject == TxSelectionType.USER_CSM
                        // show both transitioning channels
                        for (notify in arrayOf(lastTx, channel)) {
                            notify.highlighted = true
                            Debugger.i("CHLUC", "transitionTxState notify tx update")
                            Debugger.s("CHLUC", "transitionTxState notify tx=${lastTx.displayName},newTx=${channel.displayName}")
                            notifyChannelUpdate(notify.entry.id)
                        }
                        Debugger.s(
                            "CHLUC",
                            "transitionTxState Tx change blocked channel=${channel.displayName},active=${channel.isCallActive()},floor=${channel.call?.callState}",
                        )
                        // Returns early, so nothing is saved and no tx-change notification is sent
                        // now. Both happen when the job later calls transitionTxState.
                        return
                    } else {
                        Debugger.s("CHLUC", "tx ready disable ${lastTx.displayName}")
                        // Clears the tx id so enableTx below can accept the new channel.
                        disableTx(lastTx, true, "moving tx to a new channel")
                        // A listen-only channel goes back to MONITOR_ONLY instead of NOT_SELECTED.
                        if (lastTx.entry.listenOnly) {
                            lastTx.setTx(TxState.MONITOR_ONLY)
                        }
                        notifyChannelUpdate(lastTx.entry.id)
                    }
                }
                // Moving tx on purpose also ends any dwell, which sets the dwell id back to -1.
                if (dwellChannel != null) {
                    disableDwell(false)
                }
                val selected = enableTx(channel, updatedSelectionObject)
                Debugger.s("CHLUC", "transitionTxState channel=${channel.displayName},selected=$selected,tx=${channel.tx}")
            }

            // Selecting the channel the dwell will return to ends the dwell early. It also
            // deselects the temporary tx channel without clearing the id, then moves tx here.
            TxState.DWELL_TIMER_ACTIVE -> {
                disableDwell(false)
                txChannel?.also {
                    disableTx(it, false, "dwell is active disable tx")
                }
                enableTx(channel, updatedSelectionObject)
            }

            // In single channel mode, selecting the monitored channel again releases it. The tx id
            // and the group tx are cleared.
            TxState.MONITOR_ONLY_SELECTED -> {
                if (isSingleChannelMode) {
                    txManager.clearTx()
                    channel.setTx(TxState.MONITOR_ONLY)
                    callManager.setSelectedGroupTx(null)
                    notifyChannelUpdate(channel.entry.id)
                }
            }

            // In single channel mode this channel replaces the current tx. A user-driven selection
            // of an idle listen-only channel also starts a group call to join it.
            TxState.MONITOR_ONLY -> {
                if (isSingleChannelMode) {
                    channel.setTx(TxState.MONITOR_ONLY_SELECTED)
                    txChannel?.let {
                        disableTx(it, true, "selecting listen only channel in SCI mode")
                        txManager.clearTx()
                        notifyChannelUpdate(it.entry.id)
                    }

                    callManager.setSelectedGroupTx(channel.entry)
                    txManager.select(channel)
                }

                if (updatedSelectionObject.isUserDriven && !channel.isCallActive()) {
                    callManager.originateGroupCall(channel.entry, "join listen only channel")
                }
                notifyChannelUpdate(channel.entry.id)
            }

            else -> {
            }
        }

        // persist Tx selection in preferences
        if (updatedSelectionObject.isUserDriven) {
            // Example: a user turning tx off on channel 7 stores -2, which restoreUserSetTx later
            // treats as "no tx". Selecting channel 7 stores 7.
            val id = if (channel.isTxSelected()) channel.entry.id else -2
            userSetTx = id
            storeTxChannelToPref(id)
        }

        txChangeNotifier.notify { onTxChange(txChannel) }
        Debugger.s("CHLUC", "transitionTxState name=${channel.entry.name},tx=$previousTxState -> ${channel.tx}")
    }

    /**
     * An MO call, single channel mode or a sole non-individual call with no tx selected makes
     * the adhoc call the tx.
     */
    fun isAdhocCallForTx(cl: CallInfo): Boolean {
        // Example: an MT individual call that is the only call, with no tx selected and a call
        // type other than 1, takes tx. The same call with another call active does not.
        return cl.isMobileOriginated() || isSingleChannelMode ||
            (callManager.getCallCount() == 1 && txManager.txId.get() == -1 && cl.callType != 1)
    }

    /**
     * Writes the given id only when the entry at the stored preference id differs from the current
     * tx channel. For example, stored 5 with tx on 5 skips the write.
     */
    fun storeTxChannelToPref(channelId: Int) {
        val storedTxChannelId = preferences(context).getInt(TX_CHANNEL_PREF, -1)
        val storedEntryId = channelMap[storedTxChannelId]?.entry?.id
        val channel = txChannel
        if (storedEntryId != channel?.entry?.id) {
            Debugger.i("CHLUC", "storeTxChannelToPref")
            val pref = preferences(context)
            val edit = pref.edit()
            edit.remove(TX_CHANNEL_PREF)
            edit.putInt(TX_CHANNEL_PREF, channelId)
            edit.apply()
            val txChannelId = preferences(context).getInt(TX_CHANNEL_PREF, -1)
            val txChannel = txChannel
            Debugger.s("CHLUC", "storeTxChannelToPref txChannel=${txChannel?.displayName} pref=$txChannelId")
        }
    }

    /**
     * Called from clearTx, so every clear of the tx id also forgets the saved choice.
     */
    private fun clearTxChannelPref() {
        Debugger.i("CHLUC", "clearTxChannelPref")
        val edit = preferences(context).edit()
        edit.remove(TX_CHANNEL_PREF)
        edit.apply()
        Debugger.s("CHLUC", "clearTxChannelPref txChannel=${txChannel?.displayName}")
    }

    /** Selects the channel for tx if the tx channel manager accepts it. */
    fun enableTx(channel: ESChatChannel, selectionType: TxSelectionType): Boolean {
        Debugger.s("CHLUC", "enableTx ${channel.displayName}, isUserDriven=${selectionType.isUserDriven}")
        // Returns false without touching state when the tx id already equals this channel's id.
        val success = txManager.select(channel)

        if (!success) {
            return false
        }
        // Any channel still marked SELECTED is switched off first, so at most one channel shows
        // SELECTED.
        channelMap.values.find { it.isTxSelected() }.also { txChannel ->
            txChannel?.setTx(TxState.NOT_SELECTED)
            txChannel?.let { notifyChannelUpdate(it.entry.id) }
        }

        channelMap[channel.entry.id]?.setTx(TxState.SELECTED)
        // A user-driven selection saves the id that txChannel now resolves to, or -1 when none
        // resolves.
        if (selectionType.isUserDriven) {
            storeTxChannelToPref(txChannel?.entry?.id ?: -1)
        }

        val call = channel.call

        if (call != null) {
            val swipedCallIndex = selectedCall?.callId

            // RX follows the tx call unless the user swiped to a different call.
            if (swipedCallIndex == null || swipedCallIndex == call.callId) {
                selectForRx(call, false, "enableTx")
                val entry = findChannelForCall(call)
                Debugger.s(
                    "CHLUC",
                    "Set selected ${entry?.displayName},selectionType=$selectionType,isHighestPriorityRx=${rxPriorityManager.bestRxChannel() == channel},areMultipleChannelsActive=${rxPriorityManager.rxQueueSize() > 1}",
                )
            }
        }
        notifyChannelUpdate(channel.entry.id)
        return true
    }

    /** Deselects the tx on the channel and optionally clears the tx channel manager */
    fun disableTx(channel: ESChatChannel, doClearTx: Boolean, why: String) {
        // Without doClearTx the tx id stays set. Callers use that when another selection replaces
        // the id right after.
        channelMap[channel.entry.id]?.setTx(TxState.NOT_SELECTED)
        notifyChannelUpdate(channel.entry.id)

        if (doClearTx) {
            txManager.clearTx()
        }

        Debugger.i("CHLUC", "disableTx reason=$why")
        Debugger.s("CHLUC", "disableTx channel=${channel.displayName},result=${channel.tx},txChannelManager=${txManager.txChannelId()}")
    }

    /**
     * Ends a dwell. With doExpired the timer's expiry action runs first. The dwell channel's timer
     * is then cleared, its tx state reset, the dwell id set to -1 and the last talker reset, and
     * listeners get an empty selection.
     */
    fun disableDwell(doExpired: Boolean) {
        Debugger.s(
            "CHLUC",
            "disableDwell on ${dwellChannel?.displayName},timerChannels=${channelMap.filterValues { it.dwellTimer != null }}",
        )
        val tx = txChannel
        val dwell = dwellChannel
        if (dwell != null) {
            if (doExpired) {
                dwell.dwellTimer?.let { it.onExpired.invoke(it) }
                    ?: Debugger.w("CHLUC", "disableDwell doExpired=$doExpired,timer=${dwell.dwellTimer}")
            }
            // The reset state depends on whether the dwell channel also holds the tx id.
            channelMap[dwell.entry.id]?.let { channel ->
                channel.dwellTimer?.clear()
                channel.dwellTimer = null
                dwellTimerPair = null
                channel.setTx(
                    if (channel.entry.id == txManager.txChannelId()) TxState.SELECTED else TxState.NOT_SELECTED,
                )
            }
            txManager.setDwell(null)
            rxPriorityManager.resetLastTalker()
            uiNotifier.notify { onSelectionChanged("", false) }
            notifyChannelUpdate(dwell.entry.id)
        }
        if (tx != null) {
            notifyChannelUpdate(tx.entry.id)
        }
    }

    /**
     * Removes only the timer on the current tx channel. A dwell channel's timer is handled by
     * disableDwell.
     */
    fun disableImplicitDwellTimer() {
        val channel = txChannel
        if (channel != null && channel.dwellTimer != null) {
            Debugger.i("CHLUC", "disableImplicitDwellTimer")
            channel.dwellTimer?.clear()
            channel.dwellTimer = null
            dwellTimerPair = null
        }
    }

    /**
     * Moves the tx to the channel of the given call and starts the dwell timer on the previous tx
     * channel.
     */
    fun dwell(index: CallInfo) {
        Debugger.i("CHLUC", "dwell: tx=$txChannel")

        // A dwell already in progress is ended first. If its channel lost tx, tx is selected back
        // onto it before the new dwell starts.
        val dwellTimerChannel = channelMap.values.find { it.dwellTimer != null }
        if (dwellTimerChannel != null) {
            disableDwell(false)
            if (!dwellTimerChannel.isTxSelected()) {
                applyTxSelection(
                    dwellTimerChannel,
                    why = "if request to dwell on another channel while already dwelling on current one then select tx",
                )
            }
        }

        findChannelForCall(index)?.let { channel ->
            Debugger.s("CHLUC", "dwell name=${channel.displayName}")
            // Dwelling on the channel that already holds tx does nothing.
            if (txChannel == channel) return
            val previousTx = txChannel
            if (!channel.isTxSelected()) {
                Debugger.s("CHLUC", "dwell name=${channel.displayName} tx=${channel.tx.name}")
                applyTxSelection(channel, why = "dwell set tx to the non-selected channel")
            }
            // The timer goes onto the channel tx left. A channel that already has a timer is not
            // given a second one.
            if (previousTx != null && previousTx.dwellTimer == null) {
                enableDwell(previousTx)
            }
        }
    }

    /**
     * Marks the old tx channel as the dwell channel and attaches a DwellTimer whose expiry moves
     * tx back to it. The timer length is the configured dwell value, for example use = 5000 gives
     * dwellMillis 5000. Only a positive value shows DWELL_TIMER_ACTIVE.
     */
    private fun enableDwell(previousTx: ESChatChannel) {
        Debugger.s("CHLUC", "Enable dwell on ${previousTx.displayName}")
        val dwellTimeout = configManager.configuration?.dwellTimer?.use ?: 0
        if (dwellTimeout > 0) {
            channelMap[previousTx.entry.id]?.setTx(TxState.DWELL_TIMER_ACTIVE)
        }

        txManager.setDwell(previousTx)

        // On expiry it calls transitionTxState on the old channel. In the DWELL_TIMER_ACTIVE state
        // that ends the dwell and returns tx to it.
        val timer = DwellTimer {
            transitionTxState(previousTx.entry.id, TxSelectionType.APP, "dwell expired")
        }

        dwellTimerPair = Pair(previousTx.entry.id, timer)
        configManager.configuration?.dwellTimer?.let {
            timer.dwellMillis = it.use.toLong()
        }
        previousTx.dwellTimer = timer
    }

    /**
     * Ends an active adhoc call with setMode(2), then removes the channel and forgets
     * lastAdhocCall, so adapt cannot rebuild it. Listeners then get an update for -3 and the
     * active channels change.
     */
    fun deleteAdhocChannel() {
        Debugger.i("CHLUC", "deleteAdhocChannel")
        val adhoc = adhocChannel
        if (adhoc != null && adhoc.isCallActive()) {
            Debugger.i("CHLUC", "deleting adhoc channel while active. Ending call(${adhoc.call}) with cer=2")
            adhoc.call?.setMode(2)
        }
        channelMap.remove(ADHOC_CALL_ID)
        // tx is cleared when it pointed at the adhoc id or at -2.
        if (txManager.txChannelId() == ADHOC_CALL_ID || txManager.txChannelId() == -2) {
            txManager.clearTx()
        }
        lastAdhocCall = null
        notifyChannelUpdate(ADHOC_CALL_ID)
        channelNotifier.notify { onActiveChannelsChanged() }
    }

    /** Information about the last adhoc call */
    data class LastCall(
        val isMobileOriginated: Boolean,
        val originatorUid: Int,
        val participantUids: Array<Int>,
        val originatorName: String,
    ) {
        /**
         * Written out because a data class compares Array fields by reference. contentEquals makes
         * two LastCalls with the same uid lists equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as LastCall

            if (isMobileOriginated != other.isMobileOriginated) return false
            if (originatorUid != other.originatorUid) return false
            if (!participantUids.contentEquals(other.participantUids)) return false
            if (originatorName != other.originatorName) return false

            return true
        }

        /**
         * Mixes three of the four fields. Objects that compare equal still share a hash, because
         * equals checks more fields than the hash uses.
         */
        override fun hashCode(): Int {
            var result = isMobileOriginated.hashCode()
            result = 31 * result + originatorUid
            result = 31 * result + participantUids.contentHashCode()
            return result
        }
    }

    /** Orders the received calls and decides which call is selected for RX. */
    inner class RxPriorityManager : TxChangeListener {

        /**
         * Tag for this class's log lines.
         */
        val tag = "CHLUC.RXPM"

        /** Last talker shown with the dwell notification */
        @set:JvmName("assignLastTalker")
        var lastTalker = ""

        /** Name of the tx channel shown with the dwell notification */
        var txName: String? = ContactNameFormatter.format(txChannel?.entry)

        /** Tracks the time of arrival of the calls by call index */
        val arrivalTimes = ConcurrentHashMap<Int, Long>()

        /**
         * Both comparators get this manager and the outer object, so they can use scores and
         * arrival times.
         */
        val priorityComparator = PriorityComparator(this, this@ChannelListUseCase)

        val arrivalComparator = TimeComparator(this, this@ChannelListUseCase)

        /**
         * PriorityBlockingQueue is unbounded. maxConcurrentCalls only sizes the first array and is
         * read when this object is built, before setConfig updates it. The arrival comparator is
         * consulted first, and priority breaks ties.
         */
        val rxQueue = PriorityBlockingQueue(
            maxConcurrentCalls,
            CompositeComparator(arrayListOf<Comparator<CallInfo>>(arrivalComparator, priorityComparator)),
        )

        /**
         * configure runs on every service event, on each bind, and at once when already bound. It
         * registers or unregisters the manager according to the current configuration.
         */
        init {
            traceLog("CHLUC.RXPM", "init")
            launch {
                Debugger.i("EVL", "collect $tag RxPriorityManager.init")
                eschatEventListener.events().collect { configure() }
            }
            ESChatServiceConnection.addBoundCallback(hashCode(), 0) {
                configure()
            }
            if (ESChatServiceConnection.bound) {
                configure()
            }
        }

        /**
         * Maps the queue head to its channel. An empty queue, or a head with no channel, gives
         * null.
         */
        fun bestRxChannel(): ESChatChannel? {
            val topScore = rxQueue.peek() ?: return null
            return findChannelForCall(topScore)
        }

        fun rxQueueSize(): Int = rxQueue.size

        /** Resets the last talker once no calls are queued and no dwell is active. */
        fun resetLastTalker() {
            // Clears the talker only when the queue is empty and no dwell is in progress. The tx
            // name is taken again from the current tx channel, or is empty.
            if (rxQueue.isEmpty()) {
                if (!(dwellChannel != null && dwellingTxChannel != null)) {
                    setLastTalker("")
                    txName = txChannel?.let { ContactNameFormatter.format(it.entry) } ?: ""
                }
            }
        }

        /**
         * Priority score of a call: initiated emergency, then group priority (tx and dwell
         * channels count as 10), then individual calls. Emergency calls get a bonus.
         */
        fun getScore(index: CallInfo): Int {
            Debugger.s(tag, "tx=${txManager.txChannelId()},dwell=${txManager.dwellChannelId()}")
            // Example: an emergency group call on the tx channel with no dwell scores 10 + 15 =
            // 25. A recording call scores 20. An MT individual call of type 0 scores 1, and an MO
            // individual call keeps 5.
            var priority = 5
            if (index.isRecordingCall) {
                priority = 20
            } else if (index.isGroup) {
                val entry = index.groupEntry
                priority = if (entry != null) {
                    val id = entry.id
                    if (id != txManager.dwellChannelId()) {
                        if (id != txManager.txChannelId()) {
                            entry.priority
                        } else if (txManager.dwellChannelId() != -1) {
                            entry.priority
                        } else {
                            10
                        }
                    } else {
                        10
                    }
                } else {
                    0
                }
            } else if (index.isGroup || !index.isMobileOriginated()) {
                // Only non-group MT calls get here. Type 0 drops to 1, type 1 keeps 5, and every
                // other type drops to 0.
                when (index.callType) {
                    0 -> priority = 1
                    1 -> {
                    }
                    else -> priority = 0
                }
            }
            priority += if (index.isEmergencyActive) 15 else 0
            Debugger.s(
                tag,
                "getScore: call i=${index.callId},n=${findChannelForCall(index)?.displayName},score=$priority,t=${arrivalTimes[index.callId]},e=${index.isEmergencyActive}",
            )
            return priority
        }

        /**
         * True when the queue comparator orders the head after the given call. A
         * PriorityBlockingQueue hands out its least element first, so the call would come before
         * the head.
         */
        fun ranksAboveHead(call: CallInfo): Boolean {
            val head = rxQueue.peek()
            return head != null && rxQueue.comparator().compare(head, call) > 0
        }

        /**
         * Looks only at the tx channel's timer. shouldDwell refuses to dwell while it is RUNNING.
         */
        fun isDwellTimerRunning(): Boolean {
            return txChannel?.dwellTimer?.state == DwellTimer.State.RUNNING
        }

        fun setLastTalker(s: String) {
            Debugger.s(tag, "lastTalker $lastTalker -> $s")
            lastTalker = s
        }

        /**
         * Calls getScore for each queued call, so each call also writes a score log line.
         */
        fun logRxQueue(tag: String) {
            var queue = "rxQueue={"
            for (score in rxQueue) {
                queue += "[i=${score.callId},s=${getScore(score)},t=${arrivalTimes[score.callId]}]"
            }
            Debugger.i(tag, "$queue}")
        }

        /**
         * Drops a call that is no longer connected, then acts on the new head: it either dwells on
         * it or, with no dwell configured, selects it for RX unless the user swiped to another
         * call.
         */
        fun popCallFromRxQueue(index: CallInfo) {
            Debugger.s(tag, "popCallFromRxQueue ${ContactNameFormatter.formatName(index.originator)}")
            removeFromQueue(rxQueue, index)

            rxQueue.peek()?.also { popCall ->
                if (shouldDwell(popCall)) {
                    dwell(popCall)
                } else if (!isDwellRunning) {
                    val lastSelected = selectedCall
                    if (lastSelected == null || lastSelected.callId == popCall.callId) {
                        val selectedRx = callManager.getActiveCalls()?.find { it.isActiveCall }
                        selectForRx(popCall, false, "pop call from rx queue")
                        notifyCallUpdate(popCall)
                        selectedRx?.let {
                            notifyCallUpdate(it)
                        }
                    }
                }
            }
            resetLastTalker()
            notifyCallUpdate(index)
        }

        /**
         * Also forgets the call's arrival time. The RX selection is refreshed only when the call
         * was actually queued.
         */
        fun removeFromQueue(queue: PriorityBlockingQueue<CallInfo>, call: CallInfo) {
            val removed = queue.remove(call)
            if (arrivalTimes.containsKey(call.callId)) {
                arrivalTimes.remove(call.callId)
            }
            Debugger.s(
                tag,
                "removeExt [ch=${findChannelForCall(call)?.displayName},i=${call.callId}] removed=$removed",
            )
            if (removed) {
                updateRxSelection(queue, false)
            }
        }

        /**
         * Scans the active calls in order. A call replaces the current best when it scores higher,
         * or when it arrived earlier. Example: best scores 10 and arrived at 200, a score of 5
         * with arrival 100 takes over, and a score of 5 with arrival 300 does not. A missing time
         * counts as -1.
         */
        fun bestChannel(): ESChatChannel? {
            val first = callManager.getActiveCalls()?.firstOrNull()
            var best = if (first != null) findChannelForCall(first) else null

            val calls = callManager.getActiveCalls()
            if (calls != null) {
                for (score in calls) {
                    val scoreChannel = findChannelForCall(score) ?: continue
                    val current = best
                    if (current != null) {
                        val midScore = getScore(score)
                        val topInnerScore = current.call?.let { getScore(it) } ?: -1
                        if (midScore <= topInnerScore) {
                            val scoreTime = arrivalTimes[score.callId] ?: -1L
                            val topTime = arrivalTimes[current.call?.callId] ?: -1L
                            if (scoreTime >= topTime) continue
                        }
                    }
                    best = scoreChannel
                }
            }
            return best
        }

        /**
         * Re-sorts when tx lands on a channel, because getScore gives that channel's call the
         * fixed score of 10.
         */
        override fun onTxChange(tx: ESChatChannel?) {
            tx?.apply {
                Debugger.s(tag, "onTxChange ${tx.displayName}")
                resortRxQueue(this)
            }
        }

        /** Re-inserts the channel's call so its queue position reflects the current tx */
        fun resortRxQueue(channel: ESChatChannel) {
            channel.call?.let { call ->
                Debugger.i(tag, "resortRxQueue")
                // PriorityBlockingQueue does not reorder an element whose key changed, so remove
                // and add are needed for the new score to apply.
                val isRemoved = rxQueue.remove(call)
                // The call goes back into the queue only while it is CONNECTED. Otherwise the
                // re-sort just drops it.
                val isAdded = if (call.callState == CallState.CONNECTED) rxQueue.add(call) else false
                Debugger.i(tag, "resortRxQueue removed=$isRemoved added=$isAdded")
            }
        }

        /**
         * Registers this manager for tx changes and call events while the feature key is set, and
         * unregisters it otherwise. Nothing happens while the configuration is null.
         */
        fun configure() {
            Debugger.i(tag, "setConfig")
            val configuration = coreService()?.configManager?.configuration
            if (configuration != null) {
                if (configuration.featureKeys?.get(23) == true) {
                    traceLog(tag, "init rxPriorityManager")
                    txChangeNotifier.add(this)
                    callEventListener.synchronizedEvents[hashCode()] =
                        CallEventListener.SynchronizedEventCallback("RxPriorityManager") { event ->
                            val call = event.call
                            // A CONNECTED call keeps its first arrival time, is queued once, may
                            // get an implicit dwell timer, and triggers an RX reselection. Any
                            // other state drops a queued call.
                            if (call.callState == CallState.CONNECTED) {
                                arrivalTimes.putIfAbsent(call.callId, System.currentTimeMillis())
                                if (!rxQueue.contains(call)) {
                                    rxQueue.add(call)
                                }
                                setupImplicitDwellTimer(call)
                                updateRxSelection(rxQueue, false)
                            } else if (rxQueue.contains(call)) {
                                popCallFromRxQueue(call)
                            }
                        }
                } else {
                    traceLog(tag, "cleanup")
                    txChangeNotifier.remove(this)
                    callEventListener.synchronizedEvents.remove(hashCode())
                }
            }
        }

        /**
         * Starts an implicit dwell timer only when the call belongs to the dwell channel, or to
         * the tx channel when there is no dwell. Any earlier timer on that channel is cleared
         * first.
         */
        fun setupImplicitDwellTimer(call: CallInfo) {
            val selectedRx = rxQueue.firstOrNull { it.isActiveCall }
            val channel = dwellChannel ?: txChannel
            Debugger.i(
                tag,
                "request to setupImplicitDwellTimer index=${call.callId},selectedRxCallIndex=${selectedRx?.callId},userTxCallIndex=${channel?.call?.callId}",
            )

            if (channel != null && channel.call == call) {
                Debugger.s(
                    tag,
                    "setupImplicitDwellTimer userTx matches call txChannelName=${channel.displayName},txChannelCallIndex=${channel.call?.callId},selectedForRx=${channel.call == selectedRx}",
                )
                if (channel.dwellTimer != null) {
                    channel.dwellTimer?.clear()
                    channel.dwellTimer = null
                    dwellTimerPair = null
                }

                // On expiry the timer detaches itself, then dwells on the best RX call or
                // reselects RX for a held one. The UI then gets the notification text with true.
                val timer = DwellTimer {
                    Debugger.i(tag, "dwell timer expired")
                    dwellTimerPair = null
                    it.clear()
                    channelMap[channel.entry.id]?.dwellTimer = null
                    logRxQueue("setupImplicitDwell dwell expired")
                    bestRxChannel()?.call?.let { next ->
                        Debugger.s(tag, "dwell expired select tx next on ${findChannelForCall(next)?.displayName}")
                        if (shouldDwell(next)) {
                            dwell(next)
                        } else if (next.isHeld) {
                            updateRxSelection(rxQueue, false)
                        }
                    }
                    notifyChannelEntryUpdate(channel)
                    uiNotifier.notify { onSelectionChanged("$txName:$lastTalker", true) }
                }

                dwellTimerPair = Pair(channel.entry.id, timer)
                configManager.configuration?.dwellTimer?.let {
                    timer.dwellMillis = it.use.toLong()
                }
                uiNotifier.notify { onSelectionChanged("$txName:$lastTalker", false) }
                notifyChannelEntryUpdate(channel)
                channel.dwellTimer = timer
            }
        }

        /**
         * Selects the queue head for RX if no different call was swiped and no timer is running.
         * An interrupt overrides the timer check.
         */
        fun updateRxSelection(queue: PriorityBlockingQueue<CallInfo>, interrupt: Boolean) {
            logRxQueue("updateRxSelection bloop=$interrupt noTimersRunning=${areNoTimersRunning()}")
            queue.peek()?.let { next ->
                val swiped = selectedCall
                if ((swiped == null || swiped.callId == next.callId) && (areNoTimersRunning() || interrupt)) {
                    val selectedRx = callManager.getActiveCalls()?.firstOrNull { it.isActiveCall }
                    selectForRx(next, interrupt, "update RX selection interrupt=$interrupt")
                    selectedRx?.let { notifyCallUpdate(it) }
                }
            }
        }
    }

    /** Manages TX */
    inner class TxChannelManager {

        /**
         * Both ids use -1 for "none". Atomics keep the reads consistent across the threads that
         * select tx.
         */
        val tag = "CHLUC.TXCM"

        /** Id of the tx channel */
        var txId = AtomicInteger(-1)

        /** Id of the dwell timer channel */
        var dwellId = AtomicInteger(-1)

        init {
            traceLog("CHLUC.TXCM", "init")
        }

        /**
         * Every selection through here counts as user-driven, so the id is always written and
         * saved.
         */
        fun select(channel: ESChatChannel): Boolean = selectChannelForTx(channel.entry.id, true)

        /** Clears the tx selection and the stored tx preference */
        fun clearTx() {
            Debugger.i(tag, "clear TX")

            // Setting the id first means selectCall(null) and the later lookups already see no tx
            // channel.
            txId.set(-1)
            selectCall(null, false)
            callManager.setSelectedGroupTx(null)
            Debugger.s(tag, "clear TX $txId")
            clearTxChannelPref()
        }

        fun setDwell(channel: ESChatChannel?) {
            Debugger.s(tag, "setDwell name=${channel?.displayName}")
            dwellId.set(channel?.entry?.id ?: -1)
        }

        fun dwellChannelId(): Int = dwellId.get()

        fun txChannelId(): Int = txId.get()

        /**
         * Selects a channel for tx by its id. If the channel has a call, that call is selected as
         * well. Returns true if the tx channel changed.
         */
        fun selectChannelForTx(id: Int, isUserDriven: Boolean): Boolean {
            // A channel with a call also makes that call the tx call. Only app-driven selections
            // with more than one queued call use interrupt mode.
            channelMap[id]?.call?.let { call ->
                val isInterruptMode = !isUserDriven && rxPriorityManager.rxQueueSize() > 1
                val ch = channelMap[id]
                Debugger.s(
                    tag,
                    "channel ${ch?.displayName} has a call set tx to the call as well isInterrupt=$isInterruptMode,userDrive=$isUserDriven,numberOfRxCalls=${rxPriorityManager.rxQueueSize() > 1}",
                )
                Debugger.i(tag, "set setSelectedCall=${selectCall(call, isInterruptMode)}")
            }

            if (txId.get() != id) {
                Debugger.i(tag, "selectChannelForTx $txId -> $id")
                // When isUserDriven is false the id is left unchanged, but true is still returned.
                if (isUserDriven) {
                    txId.set(id)
                }

                if (id != -2 && isUserDriven) {
                    storeTxChannelToPref(txChannel?.entry?.id ?: -1)
                }

                // Tries group tx first. When no group has this id, or the call yields null, the
                // adhoc id selects the live individual call, and any other id clears group tx.
                val entry = groups.getGroupByGid(id)
                if (entry?.let { callManager.setSelectedGroupTx(it) } == null) {
                    if (id == ADHOC_CALL_ID) {
                        coreService()?.let { coreService ->
                            val adhocCall = adhocCall()
                            var selected: Boolean? = null
                            if (adhocCall != null) {
                                Debugger.i("CMUC", "setAdhocCallForTx")
                                selected = coreService.callManager.setSelectedTxCall(adhocCall)
                            }
                            if (selected == null) {
                                Debugger.w("CMUC", "setAdhocCallForTx: No adhoc call")
                            }
                        }
                    } else {
                        callManager.setSelectedGroupTx(null)
                    }
                }
                return true
            } else {
                Debugger.s(tag, "set $id already marked as TX")
                return false
            }
        }
    }

    /**
     * Allows some time for the tx change while the previous tx channel still has an active call.
     * The first channel is the previous tx channel and the second one is the new channel.
     */
    inner class PendingTxJob(val previousTx: ESChatChannel, val channel: ESChatChannel) {

        /**
         * Milliseconds before the deferred change is checked and, if still pending, reverted.
         */
        val delay = 1000L

        /** Selection type the deferred change completes with */
        var selectionType = TxSelectionType.APP

        /** Timer task that restores the tx if the change did not complete */
        val timerTask = object : AbstractEventBase() {
            // The highlight is still set, so the old channel never released. tx is selected back
            // onto it, and the job removes its own event callback.
            override fun expired() {
                Debugger.i(
                    "CHLUC",
                    "PendingTxChange expired txUpdatePending=${previousTx.highlighted},updatePending=${channel.highlighted}csmUpdatePending=${channel.csmUpdatePending}",
                )
                Debugger.s("CHLUC", "PendingTxChange expired channel ${channel.displayName}")
                if (previousTx.highlighted || channel.highlighted) {
                    Debugger.i("CHLUC", "PendingTxChange ignored")
                    selectTx(previousTx, TxSelectionType.APP, "pending tx change timer expired, restore tx to where it was")
                }
                clearPending()
                callEventListener.synchronizedEvents.remove(this@PendingTxJob.hashCode())
            }
        }

        /** Clears the update pending flag from both channels */
        fun clearPending() {
            // Also sends an update for both channels so the UI drops the transitional look.
            for (pending in arrayOf(previousTx, channel)) {
                pending.highlighted = false
                notifyChannelEntryUpdate(pending)
            }
        }

        /**
         * Registers under this job's own hash. The first call event that finds the old channel
         * idle completes the move with the selection type that was saved.
         */
        fun start() {
            traceLog("CHLUC", "start")
            callEventListener.synchronizedEvents[hashCode()] = CallEventListener.SynchronizedEventCallback("PendingTxJob") { _ ->
                if (previousTx.highlighted && !previousTx.isCallActive()) {
                    clearPending()
                    transitionTxState(channel.entry.id, selectionType, "pending tx change released")
                }
            }
        }
    }

    /**
     * Fires after the red button was held for the set time.
     */
    inner class EmergencyCallTimerTask : AbstractEventBase() {
        override fun expired() {
            // Starts an emergency call when none is active and none is latched. Otherwise it
            // cancels the emergency call.
            if (!callManager.isEmergencyCallActive() && !emergencyCallStarted) {
                coreService()?.let {
                    Debugger.i("CMUC", "startEmergencyCall")
                    it.callManager.startEmergencyCall()
                }
                return
            }
            coreService()?.callManager?.cancelEmergencyCall(false)
        }
    }

    /** Data class for keeping entry swap information. */
    data class PendingAdhocCallSwap(
        val call: CallInfo,
        val uid: Int,
        val tx: TxState?,
        val timer: DwellTimer?,
    )

    /**
     * Runs once the RX emergency button has been held long enough. Ends an initiated emergency
     * call, otherwise acknowledges the emergency of the channel's call.
     */
    inner class EmergencyRxButtonPressTimerTask(val channel: ESChatChannel) : AbstractEventBase() {
        /**
         * A channel whose call has isRecordingCall set ends it. Any other channel acknowledges its
         * call's emergency, which moves the call in the RX queue. EmergencyAckListeners are told
         * even when there is no call.
         */
        override fun expired() {
            Debugger.i("CHLUC", "EmergencyRxbuttonPressTimerTask running")

            val call = channel.call
            val matchingInitiated = callManager.getActiveCalls()?.let { calls ->
                calls.firstOrNull { call != null && call.callId == it.callId }?.isRecordingCall == true
            } ?: false

            Debugger.i("CHLUC", "isInitiatedEmergency ${channel.displayName} ${call?.isRecordingCall} $matchingInitiated")
            if (call?.isRecordingCall == true) {
                coreService()?.callManager?.cancelEmergencyCall(false)
            } else {
                channel.call?.let { emergencyCall ->
                    val name = channel.entry.getName()
                    Debugger.i("CHLUC", "acknowledge emergency name ${if (DebugLog.getFilter() != 32) "" else name}")
                    emergencyCall.acknowledgeEmergency()
                    rxPriorityManager.resortRxQueue(channel)
                    notifyCallUpdate(emergencyCall)
                }
                emergencyNotifier.notify { onEmergencyAcknowledged(channel) }
            }
            notifyChannelEntryUpdate(channel)
        }
    }

    /** Compares with the first comparator that does not consider the calls equal */
    class CompositeComparator(val comparators: ArrayList<Comparator<CallInfo>>) :
        Comparator<CallInfo> {
        /**
         * The first comparator with a non-zero answer decides. Calls that are equal under all of
         * them compare as 0.
         */
        override fun compare(o1: CallInfo, o2: CallInfo): Int {
            for (comparator in comparators) {
                if (comparator.compare(o1, o2) != 0) {
                    return comparator.compare(o1, o2)
                }
            }
            return 0
        }
    }

    /**
     * ADHOC_CALL_ID (-3) stays apart from -1, which means "no selection", and from -2, which is
     * used for unknown calls and as the "user chose no tx" value.
     */
    companion object {
        /** Entry index of the internal adhoc channel */
        private const val ADHOC_CALL_ID = -3

        /**
         * When this key is present in preferences, it stores the tx channel that was selected by
         * the user.
         */
        private const val TX_CHANNEL_PREF = "TxChannel"

        /**
         * Written to the adhoc entry's presence field.
         */
        private const val VOIP = 2

        /**
         * Overwritten from the platform's call limit in setConfig. It is only read when an
         * RxPriorityManager is built.
         */
        @JvmField
        var maxConcurrentCalls = 4

        /**
         * RX state for channels that are not blockable, and for rebuilt adhoc channels outside
         * single channel mode.
         */
        @JvmField
        val defaultRxState = RxState.ENABLED_UNPRESSABLE
    }
}
