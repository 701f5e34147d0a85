/*
 * Connects the push-to-talk screens to the call layer. It tracks what the user has selected on
 * each screen: contacts, groups, group members, recents, map and channels. From that it picks the
 * controller that starts calls, decides the call mode (start a call, floor control or none) and
 * sets the PTT button's selection type. Three listener flows feed it new calls, call state changes
 * and config changes, which it turns into LiveData events for the UI. onStarted, run from init and
 * guarded by started, registers the callbacks and launches the collectors; onCleared undoes both.
 * Every selection, view or TX change ends by calling updateMode and updatePttButtonIdleState, so
 * mode and button follow the latest state.
 */
package com.milalia.eptt.android.viewmodel

import app.ui2.GroupMemberAlertCallEvent
import com.milalia.eptt.android.util.datastructures.SelectedContactsMap
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import app.observers.BaseViewModel
import app.callevent.CallEndedEvent
import app.ui2.AlertCallDialogEvent
import app.ui2.SingleLiveEvent
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.pttbutton.CallFloorState
import com.milalia.eptt.android.pttbutton.EntrySelectionType
import com.milalia.eptt.android.pttbutton.PttButtonUseCase
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.core.common.CallEndReason
import com.milalia.eptt.core.common.CallState
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.core.common.List
import com.milalia.eptt.jcommon.Debugger
import app.config.AudioPlayerProvider
import app.layout.AppUtils
import app.ui2.KeyActionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.orientation.OrientationManager
import call.originate.BaseCallController
import call.originate.OriginateCallChannelStrategy
import call.originate.OriginateCallChannelMemberStrategy
import call.originate.ContactSelectionCallController
import call.originate.OriginateCallGroupMemberStrategy
import call.originate.OriginateCallGroupStrategy
import call.originate.MapCallController
import call.originate.OriginateCallRecentStrategy
import app.privaren.AbstractCallEntry
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListController
import app.call3.ListenerManager
import app.dynamite.ContactNameFormatter
import kotlin.coroutines.CoroutineContext
import java.util.ArrayList
import java.util.HashSet

/**
 * Implements the default-callee, TX-change, PTT-result and view-state callbacks; onStarted
 * registers each one and onCleared removes them, so they fire only between those two calls.
 */
class CallViewModel(
    private val originateCallContacts: ContactSelectionCallController,
    private val originateCallChannels: OriginateCallChannelStrategy,
    private val originateCallGroups: OriginateCallGroupStrategy,
    private val originateCallGroupMembers: OriginateCallGroupMemberStrategy,
    private val originateCallRecents: OriginateCallRecentStrategy,
    private val originateCallClassicMode: OriginateCallChannelMemberStrategy,
    private val groupListUseCase: GroupListController,
    private val pttButtonUseCase: PttButtonUseCase,
    private val orientationManager: OrientationManager,
    private val configManager: AudioPlayerProvider,
    private val originateCallMaps: MapCallController,
    val callManager: CalleeCallController,
    private val defaultCallee: DefaultCalleeUseCase,
    private val channels: ChannelListUseCase,
    listener: ListenerManager,
    private val commonUseCase: CoreFacade,
    private val contactListUseCase: ContactListUseCase,
    private val dialogFactory: DialogFactory,
    private val viewStateManager: AppViewStateManager,
    private val eschatEventListener: ESChatEventListener,
    private val callManagerEventListener: CallManagerEventListener,
    private val callEventListener: CallEventListener
) : BaseViewModel(), DefaultCalleeUseCase.DefaultCalleeListener,
    ChannelListUseCase.TxChangeListener, CoroutineScope, ESChatEventListener.EventResultListener, AppViewStateManager.ViewStateListener {

    /**
     * True between a completed onStarted and the next onCleared; both methods return early when it
     * already has the value they would leave, so repeated calls do not register twice or cancel
     * twice.
     */
    var started = false

    /**
     * Read only when an outgoing alert call arrives: while true and channels are shown, that alert
     * goes to channelAlertEvent instead of alertDialogEvent.
     */
    var showChannelAlert = false

    /** Alert call dialogs to show: the activity shows each one as it arrives. */
    @JvmField
    val alertDialogEvent = SingleLiveEvent<AlertCallDialogEvent>()

    /**
     * Posted true when an outgoing adhoc call starts from the contact list; this class never posts
     * false.
     */
    var adhocCallStarted = MutableLiveData<Boolean>()
    /**
     * Posted true when an outgoing group call starts while the group list is the current view.
     */
    var groupCallStarted = MutableLiveData<Boolean>(false)
    val channelAlertEvent = SingleLiveEvent<AlertCallDialogEvent>()
    /**
     * Carries EmergencyReason.reason strings: STARTED when an emergency call is new or reaches
     * CONNECTED, CANCELED when the call manager reports an emergency cancellation.
     */
    val emergencyReason = MutableLiveData<String>()

    /**
     * Set true for every new call and false only when a call ends and the call manager reports no
     * active call left.
     */
    var callActive = MutableLiveData<Boolean>(false)

    /**
     * The collector coroutines launched in onStarted; onCleared cancels each one and empties the
     * set.
     */
    private val jobs = HashSet<Job>()

    /**
     * Seeded from the configuration at construction (false when the configuration or its field is
     * null), then updated by SetConfigEvent only when the value differs.
     */
    val surveillanceCallEnabled = MutableLiveData<Boolean>(commonUseCase.configuration?.enableSurveillanceCall?.use ?: false)
    /**
     * Defaults to 100 without a configuration; later config events change it only while their
     * surveillance flag is on.
     */
    val surveillanceCallBrightness = MutableLiveData<Int>(commonUseCase.configuration?.surveillanceCallBrightness?.use ?: 100)

    /** The surveillance overlay: shown while active (surveillanceFlag dims it), hidden when stopped. */
    @JvmField val surveillanceActive = MutableLiveData<Boolean>(false)
    @JvmField val surveillanceFlag = MutableLiveData<Boolean>(false)
    val surveillanceStopped = SingleLiveEvent<Boolean>()

    /** Off-tab navigation of the phone UI on or off. */
    val tabNavigationOff = MutableLiveData<Boolean>()

    /** Changes with the contact selection (the contact screen's search mode follows it). */
    val selectedLiveData = MutableLiveData<Int>()

    /** An alert call to a group member started from the members screen. */
    val emergencyCallStarted = SingleLiveEvent<GroupMemberAlertCallEvent>()

    /** The members screen waits for its list. */
    @JvmField
    var isLoading = false

    /** The group whose members screen is open (-1: none); the call detail shows only when asked. */
    private var callGroupId = -1
    /**
     * Posted through updateCallDetailVisibility, so it may be set from any thread.
     */
    val callDetailVisible = MutableLiveData<Boolean>(false)

    fun setCallGroupId(gid: Int) {
        callGroupId = gid
    }

    fun updateCallDetailVisibility(visible: Boolean) = callDetailVisible.postValue(visible)

    /**
     * The field is assigned before selectRecentGroupForTx and updateMode run, because both read
     * recentEntry and must see the new selection; the recents controller gets it first for the
     * same reason.
     */
    var recentEntry: AbstractCallEntry? = null
        set(value) {
            originateCallRecents.selectedRecent = value
            field = value
            Debugger.s("CVM", "recent selection changed $field -> $value")
            selectRecentGroupForTx()
            updateMode("recent selection changed")
            // Always evaluates the recents view state, whichever screen is current.
            updatePttButtonIdleState(ViewState.RecentsListViewState.INSTANCE)
            // A non-default orientation strategy has a second pane, which is switched to recents
            // as well.
            if (!orientationManager.isDefaultStrategy) {
                rightViewState.postValue(ViewState.RecentsListViewState.INSTANCE)
            }
        }

    /**
     * Sets mode directly rather than through updateMode. An originatable map context always gives
     * CallStartMode; if a TX channel was selected, the channel's TX is cleared and the current
     * view becomes the map. Otherwise an active call gives FloorControlMode, and anything else
     * CallStartMode.
     */
    var mapContext: MapContextEnum = MapContextEnum.NONE
        set(value) {
            val previous = mode
            // The map controller gets the new context before the mode is chosen, so
            // originateCall() and later checks use it.
            originateCallMaps.mapContext = value
            mode = if (originateCallMaps.isMapContextOriginatable(value)) {
                if (channels.txChannel != null) {
                    Debugger.i(
                        "CVM",
                        "clear tx from group channel because geo selection is active lastSelectedTxOnGeoSelectValid <- null"
                    )
                    originateCall().clearTxForAdhocCall()
                    viewStateManager.currentViewState = ViewState.MapViewState.INSTANCE
                }
                if (!orientationManager.isDefaultStrategy) {
                    rightViewState.postValue(ViewState.MapViewState.INSTANCE)
                }
                CallMode.CallStartMode
            } else if (callManager.hasActiveCall()) {
                Debugger.i("CVM", "mode is floor control because we are in a call")
                CallMode.FloorControlMode
            } else {
                Debugger.i("CVM", "default is call start mode txChannel=${channels.txChannel} last=null")
                CallMode.CallStartMode
            }
            // Uses the current view state, which may have just been switched to the map above.
            updatePttButtonIdleState(viewStateManager.currentViewState)
            Debugger.i("CVM", "mapContext $field -> $value ${previous.name} -> ${mode.name}")
            // Assigned last, so the log line above still prints the old context next to the new
            // one.
            field = value
        }

    // Call Widget Event
    val callEndInfo = MutableLiveData<CallEndedEvent>()

    /**
     * Starts as Unknown; onViewStateChanged updates it with setValue, so that path must run on the
     * main thread.
     */
    val viewState = MutableLiveData<ViewState>().apply { value = ViewState.UnknownViewState.INSTANCE }
    /**
     * Appended to on every onViewStateChanged call.
     */
    var viewStateHistory = ArrayList<ViewState>()

    /**
     * Recomputed by updateMode and the mapContext setter; onResult reads it to decide whether a
     * PTT press starts a call.
     */
    var mode: CallMode = CallMode.CallStartMode
    var rightViewState = MutableLiveData<ViewState>(ViewState.UnknownViewState.INSTANCE)

    /**
     * An expanded widget keeps updateMode out of its first, call-start branch, so the mode is
     * recomputed on every change.
     */
    var callWidgetExpanded: Boolean = false
        set(value) {
            field = value
            updateMode("callWidgetExpanded $value -> $field")
        }

    /**
     * Collectors and callbacks start at construction, so events are handled before any screen
     * calls onStarted.
     */
    init {
        Debugger.i("CVM", "init")
        onStarted()
    }

    sealed class CallMode(val name: String) {
        object None : CallMode("None")
        object FloorControlMode : CallMode("FloorControlMode")
        object CallStartMode : CallMode("CallStartMode")
    }

    @Keep
    enum class EmergencyReason(val reason: String) {
        STARTED("STARTED"),
        CANCELED("CANCELED")
    }

    /**
     * Each read builds a new Job, so every launch gets its own parent job and there is no shared
     * scope to cancel; the jobs set is what lets onCleared stop the collectors. Collectors run on
     * the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    fun onStarted() {

        Debugger.i("CVM", "onStarted in CallVm $started")
        if (started)
            return

        eschatEventListener.resultListeners.add(this)
        if (commonUseCase.canShowChannels())
            // TX changes are followed only while channels are shown; config events later add or
            // remove this listener as that changes.
            channels.txChangeNotifier.add(this)
        defaultCallee.listeners.add(this)
        viewStateManager.listeners.add(this)

        jobs.add(
            launch {
                // Of all the ESChat events, only SetConfigEvent is handled here.
                eschatEventListener.events.collect { e: ESChatEvent ->

                    // Config
                    if (e is ESChatEvent.SetConfigEvent) {
                        val cfg: Configuration? = e.configuration
                        if (commonUseCase.canShowChannels()) {
                            // Registers again on every config event while channels are shown.
                            channels.txChangeNotifier.add(this@CallViewModel)
                        } else {
                            // Going through the setter also recomputes the mode.
                            callWidgetExpanded = false
                            channels.txChangeNotifier.remove(this@CallViewModel)
                        }
                        Debugger.i("CVM", "config=${cfg != null}")

                        cfg?.let {
                            Debugger.i(
                                "CVM",
                                "enableSurv=" + cfg.enableSurveillanceCall.use + "," + surveillanceCallEnabled.value +
                                        ",bright=" + cfg.surveillanceCallBrightness.use + "," + surveillanceCallBrightness.value
                            )

                            // A configured default callee (id above 0) sets the button selection
                            // when channels are hidden or auto-select is enabled. Type 0 gives
                            // ADHOC and every other type GROUP; for example, type 2 gives GROUP.
                            if (it.defaultCalleeId.use > 0 && (!commonUseCase.canShowChannels() || commonUseCase.isFeatureEnabled(FeatureKey.FK_DEFAULT_CALLEE_AUTO_SELECT))) {
                                val sel = when (it.defaultCalleeType.use) {
                                    0 -> EntrySelectionType.ADHOC
                                    else -> EntrySelectionType.GROUP
                                }
                                pttButtonUseCase.updateSelectionType(sel)
                            }

                            // Values are posted only when they differ from the current ones.
                            // Brightness is updated only when the same config also turns
                            // surveillance on, so a brightness change in a config with
                            // surveillance off is not applied.
                            if (surveillanceCallEnabled.value != it.enableSurveillanceCall.use)
                                surveillanceCallEnabled.postValue(it.enableSurveillanceCall.use)
                            if (it.enableSurveillanceCall.use) {
                                if (surveillanceCallBrightness.value != it.surveillanceCallBrightness.use)
                                    surveillanceCallBrightness.postValue(it.surveillanceCallBrightness.use)
                            }
                        }
                    }
                }
            }
        )

        jobs.add(
            launch {
                callManagerEventListener.events().collect { it: CallManagerEvent ->
                    when (it) {
                        is CallManagerEvent.NewCallEvent -> {
                            val cek = it.call

                            // Turns the screen on for a new call only while the service is bound
                            // and the headset sound profile's wakeLock is true.
                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.service?.coreManager?.let { controller ->
                                    val config = configManager.configuration
                                    if (config?.headsetSoundProfile?.wakeLock?.use == true) {
                                        controller.mainScreenTurnOn()
                                    }
                                }
                            }

                            /*Alert*/
                            if (cek.callState2 == 1) {

                                Debugger.i("CVM", "handleAlertCall")
                                if (cek.isMobileOriginated()) {
                                    // An outgoing alert goes to the channel alert event only when
                                    // showChannelAlert is set in channel mode; every other alert
                                    // uses alertDialogEvent.
                                    if (showChannelAlert) {
                                        if (commonUseCase.canShowChannels()) {
                                            channelAlertEvent.postValue(AlertCallDialogEvent.OriginatingAlertCallDialog(cek))
                                        } else {
                                            alertDialogEvent.postValue(AlertCallDialogEvent.OriginatingAlertCallDialog(cek))
                                        }
                                    } else {
                                        alertDialogEvent.postValue(AlertCallDialogEvent.OriginatingAlertCallDialog(cek))
                                    }
                                } else {
                                    // Incoming alerts always use the terminating dialog, whatever
                                    // the channel setting.
                                    alertDialogEvent.postValue(AlertCallDialogEvent.TerminatingAlertCallDialog(cek))
                                }

                            }

                            // Every new call marks the UI as in a call, alert or not.
                            callActive.postValue(true)
                            // Without channels, the newest call becomes the focused call.
                            if (!commonUseCase.canShowChannels())
                                callEventListener.setFocusedCall(cek.callId)

                            // An outgoing adhoc call (or a CONTACT_ON_CHANNEL_LIST group call)
                            // started from the contact list clears the contact selection.
                            if ((!cek.isGroup() || (viewStateManager.currentViewState == ViewState.ContactListViewState.INSTANCE &&
                                        cek.groupEntry?.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST)) &&
                                cek.isMobileOriginated() && viewStateManager.currentViewState == ViewState.ContactListViewState.INSTANCE
                            ) {
                                originateCallContacts.clearSelections()
                                adhocCallStarted.postValue(true)
                            } else if (cek.isGroup() && cek.isMobileOriginated()) {

                                // In channel mode an outgoing group call makes its group the TX
                                // channel, marked as a user selection.
                                if (commonUseCase.canShowChannels()) {
                                    cek.groupEntry?.let { grp ->
                                        channels.selectTxForGroup(
                                            grp,
                                            ChannelListUseCase.TxSelectionType.USER,
                                            "select for mo group call"
                                        )
                                    }
                                }

                                if (viewStateManager.currentViewState == ViewState.GroupListViewState.INSTANCE)
                                    groupCallStarted.postValue(true)

                            }

                            Debugger.s("CVM", "new call i=" + cek.callId + ",t=" + cek.title)
                            // Runs after the selections above have changed, so the mode reflects
                            // both the cleared contacts or the new TX channel and the new call.
                            updateMode("new call")

                            // The same STARTED value may be posted again when the call reaches
                            // CONNECTED, so observers can see it twice.
                            if (cek.isEmergencyCallActive())
                                emergencyReason.postValue(EmergencyReason.STARTED.reason)

                        }

                        is CallManagerEvent.AdhocCallCanceled -> {
                            Debugger.w("CVM", "AdhocCallCanceled: reason=" + it.reason)
                            // Adhoc cancellation: not a group, no emergency retry flag, and the
                            // event's uids as participant ids.
                            handleCallCanceled(this@CallViewModel, false, it.reason, null, it.uids)
                        }
                        is CallManagerEvent.GroupCallCanceledEvent -> {
                            Debugger.w("CVM", "GroupCallCanceled: reason=" + it.reason)
                            // Group cancellation passes the single gid as a one-element array plus
                            // the emergency auto-retry flag.
                            handleCallCanceled(this@CallViewModel, true, it.reason, it.emergencyAutoRetry, intArrayOf(it.gid))
                        }
                        is CallManagerEvent.EmergencyCallCanceledEvent -> {
                            emergencyReason.postValue(EmergencyReason.CANCELED.reason)
                        }
                        is CallManagerEvent.CallErrorEvent -> {
                            // Call errors are only logged.
                            Debugger.e("CVM", "error: i=" + it.index + ", e=" + it.error + ", x=" + it.extra)
                        }
                        else -> {}

                    }
                }
            }
        )

        jobs.add(
            launch {
                callEventListener.eventFlow.collect { it: CallEvent ->

                    when (it) {
                        is CallEvent.StateChange -> {
                            val call = it.call
                            // Dismisses both alert-call dialogs when a type 1 call reaches
                            // CONNECTED.
                            if (call.callState2 == 1 && call.callState == CallState.CONNECTED) {
                                dialogFactory.dismissDialogs(
                                    "TAG_ALERT_CALL_ALERTING",
                                    "TAG_ALERT_CALL_BEING_ALERTED"
                                )
                            }

                            if (call.isEmergencyCallActive() && it.state == CallState.CONNECTED) {
                                emergencyReason.postValue(EmergencyReason.STARTED.reason)
                            }
                        }

                        is CallEvent.CallEndedEvent -> {
                            Debugger.i("CVM", "inCall = ${callManager.hasActiveCall()}")
                            // With two calls up and one ending, callActive stays true.
                            if (!callManager.hasActiveCall()) {
                                callActive.postValue(false)
                            }
                            // Posted to callEndInfo, the same LiveData that handleCallCanceled
                            // feeds; the third argument comes from
                            // KeyActionUtils.shouldDismissOnAction with no action and the end
                            // reason.
                            val pair = CallEndedEvent(
                                it.byMe, it.reason,
                                KeyActionUtils.shouldDismissOnAction(null, it.reason),
                                false, it.call.isGroup(),
                                null,
                                null,
                                null,
                                contactListUseCase, groupListUseCase,
                                it.call,
                                false,
                                it.callType, it.mobileOriginated
                            )
                            callEndInfo.postValue(pair)
                            updateMode("call ended")
                        }

                        is CallEvent.Connected, is CallEvent.Originated -> {
                            val call = it.call
                            Debugger.i(
                                "CVM",
                                "event=" + it + " channelMode=" + commonUseCase.canShowChannels() + " inCall=" + callManager.hasActiveCall() +
                                        " initEme=" + call.isEmergencyCallActive() + " vState=" + viewStateManager.currentViewState
                            )

                            // Channel driven initiated emergency is handled at the call floor layer.
                            if (!commonUseCase.canShowChannels()) {
                                if (call.isEmergencyCallActive()) {
                                    Debugger.i(
                                        "PBUC",
                                        "emitInitiatedEmergency sel=" + pttButtonUseCase.selectionType.name +
                                                " inCall=" + callManager.hasActiveCall() + " r=classic self emergency"
                                    )
                                    // Without channels, an emergency call that connects or
                                    // originates forces GROUP selection and then emits
                                    // InitiatedEmergency with that selection type and whether a
                                    // call is active.
                                    pttButtonUseCase.updateSelectionType(EntrySelectionType.GROUP)
                                    pttButtonUseCase.emitFloorState(
                                        CallFloorState.InitiatedEmergency(
                                            pttButtonUseCase.selectionType,
                                            callManager.hasActiveCall()
                                        )
                                    )
                                }
                            }
                        }
                        else -> {}

                    }
                }
            }
        )
        // Set only after every callback is registered and every collector launched.
        started = true
    }

    /**
     * Removes one selection by entry type: a contact by its id, while a group or member entry
     * clears that whole selection regardless of which entry was passed. For example, contacts {5,
     * 9} minus 9 posts 1 to selectedLiveData; then mode and button state are refreshed.
     */
    fun removeSelectedEntry(entry: List.Entry) {
        val before = originateCallContacts.getSelectedCount()
        if (entry is ContactList.Entry) {
            Debugger.i("OCC", "removeSelection ${entry.id}")
            Debugger.s(
                "OCC",
                "removeSelection ${entry.username} ${originateCallContacts.selectedContacts.containsKey(entry.id)}"
            )
            // Removal only when the id is present, so an entry that was never selected just
            // refreshes state.
            if (originateCallContacts.selectedContacts.containsKey(entry.id)) {
                originateCallContacts.selectedContacts.remove(entry.id)
            }
        } else if (entry is GroupList.Entry) {
            originateCallGroups.selectedGroup = null
        } else if (entry is GroupMemberList.Entry) {
            originateCallGroupMembers.setSelectedMember(null)
        }
        selectedLiveData.postValue(originateCallContacts.getSelectedCount())
        updateMode("remove entry")
        updatePttButtonIdleState(viewStateManager.currentViewState)
        Debugger.i(
            "CVM",
            "removeSelectedEntry id=${entry.id},pttPressable=${originateCall().isPttPressable()}" +
                    ",originateCallContacts.selectedContactsSize={$before->${originateCallContacts.getSelectedCount()}}" +
                    ",originateCallGroups.selectedGroup=${originateCallGroups.selectedGroup}"
        )
    }

    /**
     * Focus changes the call that the call-detail branch of updatePttButtonIdleState inspects, so
     * the button state is refreshed right after.
     */
    fun selectFocusedCall(index: Int) {
        callEventListener.setFocusedCall(index)
        updatePttButtonIdleState(viewStateManager.currentViewState)
    }

    /**
     * Only in channel mode: if the recent entry's groupId maps to a channel with an active call,
     * that channel becomes TX as a user selection; otherwise nothing changes.
     */
    fun selectRecentGroupForTx() {
        if (commonUseCase.canShowChannels()) {
            val entry = recentEntry
            if (entry != null) {
                val channel = channels.channelMap[entry.groupId]
                if (channel != null && channel.isCallActive()) {
                    channels.selectTx(
                        channel,
                        ChannelListUseCase.TxSelectionType.USER,
                        "select recent group call for tx if active"
                    )
                }
            }
        }
    }

    /**
     * Chooses the mode in order. The first branch needs a collapsed widget, plus either a
     * controller that can start a call outside call detail or an originatable map in the right
     * pane. Within it, recents in channel mode whose group is the TX channel gives
     * FloorControlMode; channel mode or no active call gives CallStartMode; otherwise
     * FloorControlMode. Outside it, channel mode with an expanded widget and no active TX call
     * gives CallStartMode. Channel mode with an active TX call or a selected TX call gives
     * FloorControlMode. The rest gives None in channel mode or with no call, and FloorControlMode
     * otherwise.
     */
    fun updateMode(reason: String) {
        val previous = mode
        val canStartCallRight = !orientationManager.isDefaultStrategy &&
                orientationManager.getViewState() == ViewState.MapViewState.INSTANCE &&
                originateCallMaps.isMapContextOriginatable(originateCallMaps.mapContext)
        mode = if (!callWidgetExpanded &&
            ((viewStateManager.currentViewState != ViewState.CallDetailViewState.INSTANCE && originateCall().canStartCall()) ||
                    canStartCallRight)
        ) {
            if (viewStateManager.currentViewState == ViewState.RecentsListViewState.INSTANCE && commonUseCase.canShowChannels() &&
                recentEntry != null && recentEntry?.groupId == channels.txChannel?.entry?.id
            ) {
                CallMode.FloorControlMode
            } else if (commonUseCase.canShowChannels() || !callManager.hasActiveCall()) {
                CallMode.CallStartMode
            } else {
                CallMode.FloorControlMode
            }
        } else if (commonUseCase.canShowChannels() && channels.txChannel?.isCallActive() != true && callWidgetExpanded) {
            CallMode.CallStartMode
        } else if (commonUseCase.canShowChannels() &&
            (channels.txChannel?.isCallActive() == true || callManager.getSelectedTxCall() != null)
        ) {
            CallMode.FloorControlMode
        } else if (commonUseCase.canShowChannels() || !callManager.hasActiveCall()) {
            CallMode.None
        } else {
            CallMode.FloorControlMode
        }

        // Keep the service's selected TX call in line with the mode.
        if (commonUseCase.canShowChannels()) {
            // Start mode outside the map clears the service's selected TX call, so a press starts
            // a new call. Any other mode selects the TX channel's call, but only when that call is
            // active and the service is bound.
            if (mode == CallMode.CallStartMode && viewStateManager.currentViewState != ViewState.MapViewState.INSTANCE) {
                if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.let {
                        Debugger.i("CVM", "setSelectedCallTx -> null")
                        it.callManager.setSelectedTxCall(null)
                    }
                }
            } else {
                Debugger.i("CVM", "updateMode TX channel is set ${channels.hasTxChannel()}")
                val channel = channels.txChannel
                if (channel != null) {
                    Debugger.i("CVM", "updateMode TX channel inCall=${channel.isCallActive()}")
                    if (channel.isCallActive() && ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.coreManager?.let {
                            Debugger.i("CVM", "setSelectedCallTx -> index=${channel.call?.callId}")
                            Debugger.s("CVM", "setSelectedCallTX -> $channel")
                            it.callManager.setSelectedTxCall(channel.call)
                        }
                    }
                }
            }
        }
        Debugger.v(
            "CVM",
            "updateMode ${previous.name} -> ${mode.name},canStartCall=${originateCall().canStartCall()}" +
                    ",originateCall=${originateCall()},txChannel=${channels.txChannel?.isCallActive()}" +
                    ",callWidgetExpanded=$callWidgetExpanded" +
                    ",callScreen=${viewStateManager.currentViewState == ViewState.CallDetailViewState.INSTANCE},reason=$reason"
        )
    }

    /**
     * Maps the given view state to the PTT button's selection type, then falls back through the
     * right pane's map, the TX channel and the default callee before pushing the result. For
     * example, on the group list a listen-only selected group gives LISTEN_ONLY, and no selected
     * group gives NONE.
     */
    fun updatePttButtonIdleState(state: ViewState) {
        Debugger.v(
            "CVM",
            "updatePttButtonIdleState was viewState=${state.name} selectionType=${pttButtonUseCase.selectionType.name}"
        )
        var type: EntrySelectionType = when (state) {
            // An active group call takes precedence over the contact selection; then a single
            // TX-capable entry gives REMOTE, and any other non-empty selection ADHOC.
            ViewState.ContactListViewState.INSTANCE -> when {
                callManager.isCallActive() && callManager.isActiveGroupCall() -> EntrySelectionType.GROUP
                originateCallContacts.isSingleEntryTxCapable() -> EntrySelectionType.REMOTE
                originateCallContacts.selectedContacts.isNotEmpty() -> EntrySelectionType.ADHOC
                else -> EntrySelectionType.NONE
            }
            ViewState.GroupListViewState.INSTANCE -> {
                val group = originateCallGroups.selectedGroup
                when {
                    group == null -> EntrySelectionType.NONE
                    group.listenOnly -> EntrySelectionType.LISTEN_ONLY
                    else -> EntrySelectionType.GROUP
                }
            }
            ViewState.ChannelListViewState.INSTANCE -> if (channels.hasTxChannel()) {
                Debugger.s("CVM", "${channels.hasTxChannel()} ${channels.txChannel?.displayName}")
                if (channels.txChannel?.entry?.listenOnly == true) {
                    EntrySelectionType.LISTEN_ONLY
                } else {
                    EntrySelectionType.GROUP
                }
            } else {
                EntrySelectionType.NONE
            }
            ViewState.MapViewState.INSTANCE -> if (originateCallMaps.isPttPressable()) {
                EntrySelectionType.ADHOC
            } else {
                EntrySelectionType.NONE
            }
            ViewState.RecentsListViewState.INSTANCE -> {
                val entry = recentEntry
                if (entry == null) {
                    EntrySelectionType.NONE
                } else if (AppUtils.isTypeZero(entry)) {
                    EntrySelectionType.ADHOC
                } else {
                    // Listen-only flag of the recent group, if the group is known
                    val listenOnly: Boolean? = if (AppUtils.isTypeZero(entry)) {
                        false
                    } else {
                        groupListUseCase.getGroupByGid(entry.groupId)?.let {
                            Debugger.i("CVM", "listenOnly=${it.listenOnly}")
                            it.listenOnly
                        }
                    }
                    // An unknown group gives null, which counts as not listen-only; then type-one
                    // entries give GROUP and others NONE.
                    if (listenOnly ?: false) {
                        EntrySelectionType.LISTEN_ONLY
                    } else if (AppUtils.isTypeOne(entry)) {
                        EntrySelectionType.GROUP
                    } else {
                        EntrySelectionType.NONE
                    }
                }
            }
            // A selected member gives ADHOC. Without one, the state is LISTEN_ONLY or GROUP from
            // the selected group, and GROUP also when no group is selected.
            ViewState.GroupMembersViewState.INSTANCE -> if (originateCallGroupMembers.selectedMember != null) {
                EntrySelectionType.ADHOC
            } else if (originateCallGroups.selectedGroup?.listenOnly == true) {
                EntrySelectionType.LISTEN_ONLY
            } else {
                EntrySelectionType.GROUP
            }
            ViewState.CallDetailViewState.INSTANCE -> {
                Debugger.i(
                    "CVM",
                    "updatePttButtonIdleState focusedCallIdValid=${callEventListener.focusedCallIndex.value != -1}"
                )
                // Looks up the focused call; an index of -1 means none is focused.
                val call = callManager.findCallById(callEventListener.focusedCallIndex.value)
                if (call == null) {
                    EntrySelectionType.NONE
                } else {
                    Debugger.s(
                        "CVM",
                        "updatePttButtonIdleState call title=${call.title} isLO=${(call.getGroupEntry()?.listenOnly == true)} callType=${call.callType}"
                    )
                    when {
                        callManager.isCallActive() && callManager.isActiveGroupCall() -> EntrySelectionType.GROUP
                        (call.getGroupEntry()?.listenOnly == true) -> EntrySelectionType.LISTEN_ONLY
                        call.callType == 1 -> EntrySelectionType.ALERT
                        else -> EntrySelectionType.NONE
                    }
                }
            }
            else -> EntrySelectionType.NONE
        }
        // Only when nothing was chosen: a map in the right pane gives ADHOC if its selection can
        // be pressed.
        if (type == EntrySelectionType.NONE && !orientationManager.isDefaultStrategy) {
            Debugger.i("CVM", "updatePttButtonIdleState rightState=${orientationManager.getViewState().name}")
            if (orientationManager.getViewState() == ViewState.MapViewState.INSTANCE) {
                val canStartCall = originateCallMaps.isPttPressable()
                Debugger.i("CVM", "updatePttButtonIdleState map canStartCall=$canStartCall")
                type = if (canStartCall) EntrySelectionType.ADHOC else EntrySelectionType.NONE
            }
        }
        // Last fallbacks: a TX channel in channel mode gives GROUP; in classic mode a default
        // contact gives ADHOC, or else a default group gives GROUP. For example, channel mode on
        // an empty contact list with a TX channel set gives GROUP.
        if (type == EntrySelectionType.NONE && commonUseCase.canShowChannels() && channels.hasTxChannel()) {
            type = EntrySelectionType.GROUP
        } else if (type == EntrySelectionType.NONE && !commonUseCase.canShowChannels() && defaultCallee.hasDefaultCallee()) {
            type = when {
                defaultCallee.getDefaultContact() != null -> EntrySelectionType.ADHOC
                defaultCallee.getDefaultGroup() != null -> EntrySelectionType.GROUP
                else -> EntrySelectionType.NONE
            }
        }
        Debugger.v("CVM", "updatePttButtonIdleState viewState=${state.name} selectionType=${type.name}")
        pttButtonUseCase.updateSelectionType(type)
    }

    /**
     * Returns true when the PTT press is consumed. In classic mode an open being-alerted dialog
     * swallows the press. Otherwise the mode is refreshed first, and a call starts only in start
     * mode while commonUseCase.active is false; the right-pane map controller takes precedence
     * over the current screen's controller, and its startCall result is returned. Other events and
     * presses that start nothing return false.
     */
    override fun onResult(event: ESChatEvent): Boolean {
        if (event is ESChatEvent.PttButtonPressEvent) {
            if (!commonUseCase.canShowChannels() && dialogFactory.hasDialog("TAG_ALERT_CALL_BEING_ALERTED")) {
                return true
            }
            updateMode("pttButtonPress floorRequested=${event.floorRequested}")
            val canStartCallRight = !orientationManager.isDefaultStrategy &&
                    orientationManager.getViewState() == ViewState.MapViewState.INSTANCE &&
                    originateCallMaps.isMapContextOriginatable(originateCallMaps.mapContext) && !callWidgetExpanded
            val startCall = mode == CallMode.CallStartMode && (originateCall().canStartCall() || canStartCallRight)
            Debugger.i(
                "CVM",
                "pttButtonPress floorRequested=${event.floorRequested},originateCall=${originateCall()}" +
                        ",mode=${mode.name},canStartCall=${originateCall().canStartCall()}" +
                        ",canStartCallRight=$canStartCallRight,inBackground=${commonUseCase.active}" +
                        ",originateCall=${originateCall()},viewState=${viewStateManager.currentViewState.name}" +
                        ",rightViewState=${orientationManager.getViewState().name}"
            )
            if (startCall && !commonUseCase.active) {
                if (canStartCallRight) {
                    return originateCallMaps.startCall()
                }
                return originateCall().startCall()
            }
        }
        return false
    }

    /**
     * A null state is ignored. Button state and recents TX selection are updated before the mode,
     * because updateMode reads the TX channel and recent entry they may change.
     */
    override fun onViewStateChanged(state: ViewState?) {
        val viewState = state ?: return
        updatePttButtonIdleState(viewState)
        if (viewState == ViewState.RecentsListViewState.INSTANCE) {
            selectRecentGroupForTx()
        }
        updateMode("view state change")
        this.viewState.value = viewState
        viewStateHistory.add(viewState)
    }

    /**
     * Refreshes mode and button state, then focuses the new TX channel's call. If there is neither
     * a channel call nor a selected TX call, the focus is reset to -1.
     */
    override fun onTxChange(channel: ESChatChannel?) {
        updateMode("tx change")
        updatePttButtonIdleState(viewStateManager.currentViewState)
        Debugger.s("CVM", "onTxChange ${channel?.displayName} ${callManager.getSelectedTxCall()?.title}")
        var focused = false
        channel?.call?.let {
            val index = it.callId
            Debugger.i("CVM", "onTxChange: focus call match ${callEventListener.focusedCallIndex.value == index}")
            callEventListener.setFocusedCall(index)
            focused = true
        }
        if (!focused && callManager.getSelectedTxCall() == null) {
            callEventListener.setFocusedCall(-1)
        }
    }

    /**
     * Does nothing unless started. The TX listener is removed only when channels are shown at this
     * moment, matching the condition used to add it.
     */
    public override fun onCleared() {
        Debugger.i("CVM", "CVM onCleared in CallVm $started")
        if (!started) {
            return
        }
        for (job in jobs) {
            job.cancel()
        }
        jobs.clear()
        viewStateManager.listeners.remove(this)
        eschatEventListener.resultListeners.remove(this)
        defaultCallee.listeners.remove(this)
        if (commonUseCase.canShowChannels()) {
            channels.txChangeNotifier.remove(this)
        }
        started = false
    }

    /**
     * A new default callee only affects the button fallback, so only the button state is
     * refreshed.
     */
    override fun onDefaultCalleeChanged(entry: List.Entry?) {
        Debugger.i(
            "CVM",
            "onDefaultCalleeChange: id=${entry?.id},pttPressable=${originateCall().isPttPressable()}"
        )
        updatePttButtonIdleState(viewStateManager.currentViewState)
    }

    /**
     * Adds a selection and makes its screen the current view. Contacts are cleared first when
     * replace is set or the current selection is a single TX-capable entry. For example, {3} plus
     * 7 without replace, when {3} is not single-entry capable, gives {3, 7} and posts 2. A group
     * or member entry replaces the previous one.
     */
    fun addSelectedEntry(entry: List.Entry, replace: Boolean) {
        val isContact = entry is ContactList.Entry
        if (entry is ContactList.Entry) {
            if (replace || originateCallContacts.isSingleEntryTxCapable()) {
                originateCallContacts.clearSelections()
            }
            Debugger.i("OCC", "addSelection ${entry.id}")
            originateCallContacts.selectedContacts[entry.id] = entry
            selectedLiveData.postValue(originateCallContacts.getSelectedCount())
            val stored = originateCallContacts.selectedContacts[entry.id]
            Debugger.s(
                "OCC",
                "addSelection ${entry.username} ${stored != null && stored.hashCode() == entry.hashCode()}}"
            )
            viewStateManager.currentViewState = ViewState.ContactListViewState.INSTANCE
            if (!orientationManager.isDefaultStrategy) {
                rightViewState.postValue(ViewState.ContactListViewState.INSTANCE)
            }
        } else if (entry is GroupList.Entry) {
            originateCallGroups.selectedGroup = entry
            viewStateManager.currentViewState = ViewState.GroupListViewState.INSTANCE
            if (!orientationManager.isDefaultStrategy) {
                rightViewState.postValue(ViewState.GroupListViewState.INSTANCE)
            }
        } else if (entry is GroupMemberList.Entry) {
            originateCallGroupMembers.setSelectedMember(entry)
            viewStateManager.currentViewState = ViewState.GroupMembersViewState.INSTANCE
            if (!orientationManager.isDefaultStrategy) {
                rightViewState.postValue(ViewState.GroupMembersViewState.INSTANCE)
            }
        }
        updateMode("add entry")
        updatePttButtonIdleState(viewStateManager.currentViewState)
        Debugger.s(
            "CVM",
            "addSelectedEntry id=${entry.id} userName=${entry.fullyQualifiedName}" +
                    ",pttPressable=${originateCall().isPttPressable()}" +
                    ",currentView=${viewStateManager.currentViewState.name}entry=${entry.id}" +
                    ",contact=$isContact,group=${entry is GroupList.Entry},rem=$replace" +
                    ",selectedGroupMember=${originateCallGroupMembers.selectedMember?.username}" +
                    ",originateCallGroups.selectedGroup=${originateCallGroups.selectedGroup?.name}"
        )
    }

    /**
     * Type 0 clears contacts and type 1 the group; any other value only refreshes button state and
     * mode.
     */
    fun clearSelection(type: Int) {
        val before = originateCallContacts.getSelectedCount()
        when (type) {
            0 -> originateCallContacts.clearSelections()
            1 -> originateCallGroups.selectedGroup = null
        }
        updatePttButtonIdleState(viewStateManager.currentViewState)
        Debugger.i(
            "CVM",
            "clearSelection: originateCallContacts.selectedContacts={$before->${originateCallContacts.getSelectedCount()}}" +
                    ",originateCallGroups.selectedGroups=${originateCallGroups.selectedGroup}"
        )
        updateMode("clear selections")
    }

    /**
     * Picks the call controller for the current view. Any other view, such as call detail, uses
     * the channel controller when channels are shown and the classic-mode controller otherwise.
     * Because it is re-evaluated on each call, every caller follows view changes.
     */
    fun originateCall(): BaseCallController = when (viewStateManager.currentViewState) {
        is ViewState.ContactListViewState -> originateCallContacts
        is ViewState.ChannelListViewState -> originateCallChannels
        is ViewState.GroupListViewState -> originateCallGroups
        is ViewState.GroupMembersViewState -> originateCallGroupMembers
        is ViewState.RecentsListViewState -> originateCallRecents
        is ViewState.MapViewState -> originateCallMaps
        else -> if (commonUseCase.canShowChannels()) originateCallChannels else originateCallClassicMode
    }

    fun selectedContacts() = originateCallContacts.selectedEntries

    fun selectedGroup() = originateCallGroups.selectedGroup

    /** The contact screen hears through onEmpty when the contact selection runs empty. */
    fun register(listener: SelectedContactsMap.Listener) = originateCallContacts.selectedContacts.observers.add(listener)

    /**
     * Counterpart of register; it must receive the same listener instance.
     */
    fun unregister(listener: SelectedContactsMap.Listener) = originateCallContacts.selectedContacts.observers.remove(listener)

    companion object {
        /** Offers the participants of a canceled call as a new channel, then reports the cancellation. **/
        @JvmStatic
        fun handleCallCanceled(
            model: CallViewModel,
            forGroup: Boolean,
            reason: Int,
            ear: Boolean?,
            ids: IntArray?
        ) {
            Debugger.s(
                "CVM",
                "handleCallCanceled forGroup=$forGroup,reason=${CallEndReason.getName(reason)},ear=$ear,idsSize=${ids?.size}"
            )

            // Channel mode is read from the model at cancellation time, not when the call started.
            val chnWidgetMode = model.commonUseCase.canShowChannels()

            // Participants are offered as a new channel only in channel mode while the adhoc
            // channel carries no active call, and only for the view the call was started from.
            if (chnWidgetMode && model.channels.adhocChannel?.isCallActive() != true) {
                when {
                    model.viewStateManager.currentViewState == ViewState.ContactListViewState.INSTANCE &&
                            model.originateCallContacts.selectedEntries.isNotEmpty() -> {
                        // Each offered participant is a pair of id and formatted name built from
                        // username, first and last name.
                        val p = model.originateCallContacts.selectedEntries.map { p ->
                            p.id to ContactNameFormatter.format(p.username, p.firstName, p.lastName)
                        }.toTypedArray()
                        model.channels.showCancelledAdhocChannel(p)
                    }
                    model.viewStateManager.currentViewState == ViewState.RecentsListViewState.INSTANCE &&
                            model.recentEntry?.let { AppUtils.isTypeZero(it) } == true -> {
                        model.recentEntry?.let {
                            // Uses -1 as the own id when no configuration exists, so the user is
                            // removed from the participants only when a configuration is present.
                            val myId = model.configManager.configuration?.userId ?: -1
                            it.participants
                                ?.filter { it.userId != myId }
                                ?.map { it.userId to ContactNameFormatter.format(it.username, it.firstName, it.lastName) }
                                ?.toTypedArray()
                                ?.let { pairs -> model.channels.showCancelledAdhocChannel(pairs) }
                        }
                    }

                    model.viewStateManager.currentViewState == ViewState.MapViewState.INSTANCE &&
                            model.originateCallMaps.getMapContextEntries().isNotEmpty() -> {
                        val p = model.originateCallMaps.getMapContextEntries()
                            .map { it.id to ContactNameFormatter.format(it.username, it.firstName, it.lastName) }
                            .toTypedArray()
                        model.channels.showCancelledAdhocChannel(p)
                    }

                    // Uses the last selected member, so the offer still works after the current
                    // member selection was cleared.
                    model.viewStateManager.currentViewState == ViewState.GroupMembersViewState.INSTANCE -> {
                        model.originateCallGroupMembers.lastSelectedMember?.let {
                            model.channels.showCancelledAdhocChannel(arrayOf(
                                it.userId to ContactNameFormatter.format(it.username, it.firstName, it.lastName)
                            ))
                        }
                    }
                }
            }

            // Always reports the cancellation, whether or not a channel was offered. Adhoc calls
            // pass their ids; group calls pass the first id or -1, and a null retry flag becomes
            // false. For example, a group cancel for gid 42 passes null ids and 42.
            model.callEndInfo.postValue(
                model.originateCall().createCallRequest(
                    forGroup, reason, ear ?: false,
                    if (!forGroup) ids else null,
                    if (forGroup && ids?.isNotEmpty() == true)
                        ids[0] else -1
                )
            )
        }
    }

}
