/*
 * Connects the chat service's core events to the PTT activity, as LiveData and SingleLiveEvent
 * fields, and also holds the activity's navigation state and call UI flags. Construction adds the
 * instance to showApwMng's listeners and calls setListening(true). That registers a bound-service
 * callback on ESChatServiceConnection and launches four collectors, over the chat, call-manager,
 * list-manager and intent streams, which turn each event into a posted value. The collectors' Jobs
 * are kept in jobHandles, and listenersRegistered makes a repeated register or unregister return
 * early. onCleared undoes both registrations, and the screen methods below set values directly, so
 * they must run on the main thread.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import app.call3.CoreFacade
import app.call3.ConfigurationApplier
import app.call3.PlaybackListener
import app.callevent.CallMessageEvent
import app.callevent.ErrorEvent
import amr.AmrCommand
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.ShowApwMng
import com.milalia.eptt.android.intents.IntentEvent
import com.milalia.eptt.android.intents.IntentEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.ListManagementResult
import com.milalia.eptt.jcommon.Debugger
import app.dispatch.DispatcherProvider
import event.ValueEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.observers.BaseViewModel
import app.ui2.SingleLiveEvent

/**
 * Is a CoroutineScope so that the collectors launched in setListening run on the main dispatcher;
 * onDone overrides a supertype callback.
 */
class PttActivityViewModel(
    private val calleeUseCase: DefaultCalleeUseCase,
    private val commonUseCase: CoreFacade,
    private val configurationUseCase: ConfigurationApplier,
    private val eschatEventListener: ESChatEventListener,
    private val callManagerEventListener: CallManagerEventListener,
    private val listManagerEventListener: ListManagerEventListener,
    private val intentEventListener: IntentEventListener,
    private val showApwMng: ShowApwMng,
    private val dispatcher: DispatcherProvider,
) : BaseViewModel(), CoroutineScope, PlaybackListener {

    /**
     * The context carries no Job, so coroutines launched here share no parent; they stop only when
     * cancelled one by one, as setListening(false) does for the Jobs in jobHandles.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Written by the bound callback, which posts 0 when the service is unbound or has no session
     * state, and by every SessionStateEvent.
     */
    val sessionStateLiveData: MutableLiveData<ValueEvent<Int>> = MutableLiveData()
    val pageSelect: SingleLiveEvent<Int> = SingleLiveEvent()
    val loggedIn: MutableLiveData<Boolean> = MutableLiveData()
    val callActiveUiStatus: MutableLiveData<Boolean> = MutableLiveData(false)
    val callOnHoldUiStatus: MutableLiveData<Boolean> = MutableLiveData(false)
    val callOnMuteUiStatus: MutableLiveData<Boolean> = MutableLiveData(false)
    val callOnHoldUiState: MutableLiveData<Boolean> = MutableLiveData(false)
    val callOnSpeakerUiState: MutableLiveData<Boolean> = MutableLiveData(false)
    val selectedGroupEntry: SingleLiveEvent<GroupList.Entry> = SingleLiveEvent()
    /**
     * Lets onDone post showCallSelect only the first time it runs in this view model's life.
     */
    private var notifiedOnce = false

    /**
     * Fed by both the chat ErrorEvent and the call-manager CallErrorEvent.
     */
    val callErrorLiveData: MutableLiveData<ErrorEvent> = MutableLiveData()
    val configurationLiveData: MutableLiveData<Configuration> = MutableLiveData()
    val listErrorLiveData: MutableLiveData<ErrorEvent> = MutableLiveData()
    /**
     * Reuses ErrorEvent to carry a ListManagementResult code and its name, not an error.
     */
    val listResultLiveData: MutableLiveData<ErrorEvent> = MutableLiveData()
    val showCallSelect: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val commsReady: MutableLiveData<Boolean> = MutableLiveData(false)
    val pttStartedOrHandledByDefaultCallee: SingleLiveEvent<Int> = SingleLiveEvent()
    val amrCommand: SingleLiveEvent<AmrCommand> = SingleLiveEvent()
    val currentCallState: SingleLiveEvent<CallMessageEvent> = SingleLiveEvent()
    val activityResetEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val exitApplicationBeforeResult: SingleLiveEvent<Unit> = SingleLiveEvent()
    val onStoragePermissionGranted: MutableLiveData<Unit> = MutableLiveData()
    val intentLiveData: MutableLiveData<IntentEvent> = MutableLiveData()

    // The activity's screen events: errors, dialogs, tabs and navigation the screens ask for.
    /** The core's and the calls' errors (callErrorLiveData) as the activity shows them. */
    val errorDialogEvent: MutableLiveData<ErrorEvent> = callErrorLiveData
    val networkOfflineEvent: MutableLiveData<ErrorEvent> = MutableLiveData()
    val activationErrorEvent: MutableLiveData<ErrorEvent> = MutableLiveData()
    val closeMenusEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val quitEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val reconnectEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val signOutEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val surveillanceEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val firstTabEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val secondTabEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val fourthTabEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val fifthTabEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val viewMessagesEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val emailSupportEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val resumeEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val navigateToTab: SingleLiveEvent<Int> = SingleLiveEvent()
    val offTabNavigation: MutableLiveData<Boolean> = MutableLiveData(false)
    val tabState: MutableLiveData<Int> = MutableLiveData()
    val fragPopped: MutableLiveData<Boolean> = MutableLiveData()
    val inCallScreen: MutableLiveData<Boolean> = MutableLiveData(false)
    val drawerOpen: MutableLiveData<Boolean> = MutableLiveData(false)
    val addContactShown: MutableLiveData<Boolean> = MutableLiveData(false)
    val isCreateGroupVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    val selectedGroup: MutableLiveData<GroupList.Entry?> = MutableLiveData()
    val addContactEvents: SingleLiveEvent<AddContactToGroupViewModel.UiEvent> = SingleLiveEvent()
    val exitLiveData: MutableLiveData<Unit> = MutableLiveData()
    val dismissSignal: MutableLiveData<Unit> = MutableLiveData()
    var currentGroup: GroupList.Entry? = null
    var isActive = false

    /**
     * Makes setListening idempotent, so a second register or unregister in a row returns at once.
     */
    private var listenersRegistered = false

    /**
     * Holds the Jobs of the four collectors so that unregistering can cancel them.
     */
    private val jobHandles = HashSet<Job>()

    init {
        Debugger.i(LOG_TAG, "init")
        startListening()
    }

    override fun onCleared() {
        Debugger.i(LOG_TAG, "onCleared")
        // Removes the playback registration before the collectors and the bound callback are torn
        // down.
        showApwMng.listeners.remove(this)
        setListening(false)
    }

    /**
     * activityResetEvent is set synchronously, which needs the main thread, while showCallSelect
     * is posted and so reaches observers on a later main-loop pass.
     */
    override fun onDone() {
        activityResetEvent.value = Unit
        if (!notifiedOnce) {
            notifiedOnce = true
            showCallSelect.postValue(true)
        }
    }

    fun startListening() {
        showApwMng.listeners.add(this)
        setListening(true)
    }

    fun setListening(listen: Boolean) {
        if (listen) {
            if (listenersRegistered) {
                return
            }

            // The callback is keyed by this.hashCode(), the same key removeCallbacks uses on
            // unregister, so the two must stay in step.
            ESChatServiceConnection.addBoundCallback(this.hashCode(), Int.MAX_VALUE) {
                Debugger.i(LOG_TAG, "init onBind")
                // The external listener is attached before the configuration is read and
                // dispatched below.
                configurationUseCase.configManager.apply {
                    this.externalListener = configurationUseCase
                }

                // bound is checked again inside the callback; if the service is unbound or any
                // link in the chain is null, dispatchConfiguration receives null.
                val configuration = if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.configuration
                } else {
                    null
                }

                eschatEventListener.dispatchConfiguration(configuration)

                // The ?: 0 covers the whole if-expression: an unbound service, or a bound one
                // whose coreManager is null, both give session state 0.
                val sessionState = if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.sessionState
                } else {
                    null
                } ?: 0

                sessionStateLiveData.postValue(ValueEvent(sessionState))
            }

            // Each collector runs until its Job is cancelled or its flow completes; all four start
            // on Dispatchers.Main.
            jobHandles.add(launch {
                Debugger.i("EVL", "collect PAVM onStarted")
                eschatEventListener.events.collect {
                    when (it) {
                        is ESChatEvent.SessionStateEvent -> {
                            sessionStateLiveData.postValue(ValueEvent(it.state))
                        }
                        is ESChatEvent.ErrorEvent -> {
                            callErrorLiveData.postValue(ErrorEvent(it.error, it.extra))
                        }
                        is ESChatEvent.SetConfigEvent -> {
                            // Runs on the view model's scope, not as a child of this collector
                            this@PttActivityViewModel.launch {
                                val config = it.configuration

                                // This block runs off the main thread, which is why every LiveData
                                // write inside it uses postValue.
                                withContext(dispatcher.defaultDispatcher()) {
                                    // The storage-permission signal fires unless FK_SHOW_CHANNELS is
                                    // exactly true, so a null config or a missing key also
                                    // triggers it.
                                    if (config?.featureKeys?.get(23) != true) {
                                        onStoragePermissionGranted.postValue(Unit)
                                    }

                                    // Re-applies the stored default callee on each configuration
                                    // event by reading it with getDefaultCallee and passing it
                                    // straight back.
                                    calleeUseCase.setDefaultCallee(calleeUseCase.getDefaultCallee())

                                    if (config != null) {
                                        configurationLiveData.postValue(config)
                                    } else {
                                        Debugger.w(LOG_TAG, "Skip onSdkConfigurationChanged config null")
                                    }
                                }
                            }
                        }
                        is ESChatEvent.Finished -> {
                            // Nothing here ever sets loggedIn back to false.
                            loggedIn.postValue(true)
                        }
                        else -> {}
                    }
                }
            })
            jobHandles.add(launch {
                callManagerEventListener.events().collect {
                    when (it) {
                        is CallManagerEvent.CallErrorEvent -> {
                            Debugger.e(LOG_TAG, "call[${it.index}] error: e=${it.error}, x=${it.extra}")
                            // The call index is put in front of the extra text, for example index
                            // 2 with extra "busy" gives "call[2] busy".
                            callErrorLiveData.postValue(ErrorEvent(it.error, "call[${it.index}] ${it.extra}"))
                        }
                        is CallManagerEvent.AdhocCallCanceled,
                        is CallManagerEvent.GroupCallCanceledEvent -> {
                            Debugger.i(LOG_TAG, "callCanceled setting callWasCanceled to true")
                            // The old value is read before the assignment below, so this log shows
                            // the state as it was, followed by "-> true".
                            Debugger.i(LOG_TAG, "callWasCanceled set $callWasCanceled -> true")
                            // Both cancel kinds set the flag; no shown code resets it to false.
                            callWasCanceled = true
                        }
                        is CallManagerEvent.EmergencyBurstCanceledEvent -> amrCommand.postValue(AmrCommand.BurstCanceled)
                        is CallManagerEvent.EmergencyRecordCompleteEvent ->
                            amrCommand.postValue(AmrCommand.RecordComplete(it.call))
                        is CallManagerEvent.EmergencyBurstDeliveryStartedEvent ->
                            amrCommand.postValue(AmrCommand.BurstDeliveryStarted(it.call))
                        is CallManagerEvent.EmergencyBurstDeliveryCompleteEvent ->
                            amrCommand.postValue(AmrCommand.BurstDeliveryComplete(it.call))
                        is CallManagerEvent.EmergencyRecordStartedEvent -> amrCommand.postValue(AmrCommand.RecordStarted)

                        else -> { }
                    }
                }
            })
            jobHandles.add(launch {
                listManagerEventListener.events.collect {
                    when (it) {
                        is ListManagerEvent.ListErrorEvent -> {
                            // The code's name is used only for the log; the LiveData gets the raw
                            // error code.
                            Debugger.e(LOG_TAG, "LM error e=${ErrorCode.getName(it.error)} extra=${it.extra}")
                            listErrorLiveData.postValue(ErrorEvent(it.error, it.extra))
                        }
                        is ListManagerEvent.ListResultEvent -> {
                            Debugger.i(LOG_TAG, "LM result ${ListManagementResult.getName(it.result)} (${it.result})")
                            // A result code r becomes ErrorEvent(r, the name
                            // ListManagementResult.getName gives for r).
                            listResultLiveData.postValue(ErrorEvent(it.result, ListManagementResult.getName(it.result)))
                        }
                        else -> {
                        }
                    }
                }
            })
            jobHandles.add(launch {
                intentEventListener.eventFlow.collect {
                    // Intent events pass through unchanged; as MutableLiveData it keeps the latest
                    // one and delivers it again to any new observer.
                    intentLiveData.postValue(it)
                }
            })
            // Set only after the callback and all four collectors are in place.
            listenersRegistered = true
        } else {
            if (!listenersRegistered) {
                return
            }
            // The Jobs are cancelled and the set cleared, so the next setListening(true) starts
            // with an empty set.
            jobHandles.forEach {
                it.cancel()
            }
            jobHandles.clear()

            ESChatServiceConnection.removeCallbacks(this.hashCode())
            listenersRegistered = false
        }
    }

    /**
     * Calls startListening again: the listenersRegistered guard stops a second round of
     * collectors, but showApwMng.listeners.add still runs.
     */
    fun init() {
        Debugger.i(LOG_TAG, "init screen events")
        startListening()
    }

    /** Asks the tab screen to show the tab with this index. */
    fun selectTab(index: Int) {
        // Uses setValue, so it must be called on the main thread.
        navigateToTab.value = index
    }

    /** A screen over the tabs (add contact, create group) went back by its toolbar arrow. */
    fun onToolbarNavigation() {
        fragPopped.value = true
    }

    /** A screen over the tabs went back: the tab screen resumes its tab. */
    fun onStarted() {
        fragPopped.value = true
    }

    /**
     * Hides the create-group screen, then tells the tab screen a screen was popped.
     */
    fun onGroupCreated() {
        isCreateGroupVisible.value = false
        fragPopped.value = true
    }

    fun setMuteState(checked: Boolean) {
        callOnMuteUiStatus.value = checked
    }

    /**
     * Uses postValue, so it may be called from any thread; the value reaches observers on the main
     * thread.
     */
    fun postRequestCode(code: Int) {
        pttStartedOrHandledByDefaultCallee.postValue(code)
    }

    fun postStartSignal() {
        // Posts page index 1 to pageSelect observers.
        pageSelect.postValue(1)
    }

    private var selectedGroupEntry1: GroupList.Entry? = null

    companion object {
        private const val LOG_TAG = "PAVM"
    }

    /**
     * Public and mutable: the call-manager collector sets it, and any holder of the view model can
     * read or reset it.
     */
    var callWasCanceled = false
}
