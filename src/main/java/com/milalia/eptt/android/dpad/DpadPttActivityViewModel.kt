/*
 * Connects the d-pad push-to-talk activity to the background service by registering a
 * bound-service callback and starting coroutines that collect session, connection, call-manager,
 * intent and focused call event flows. Each event becomes a call on the optional UiHandler, a
 * return to the activation screen, or a LiveData post of an intent event. The coroutine Jobs are
 * kept in activeJobs, which also stops setup from subscribing twice, and onCleared cancels them
 * and removes the callback keyed by this object's hashCode. When no UiHandler is attached, a
 * call-ended event is kept in lastCallEvent instead of being dropped.
 */
package com.milalia.eptt.android.dpad

import androidx.lifecycle.MutableLiveData
import app.layout.AppUtils
import app.observers.BaseViewModel
import app.call3.ActivationState
import app.call3.ConfigurationApplier
import app.call3.CoreFacade
import app.navgraph.NavGraphFactory
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.intents.IntentEvent
import com.milalia.eptt.android.intents.IntentEventListener
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import app.config.AudioPlayerProvider
import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope so that every launch below runs under this class's own context and can
 * be tracked in activeJobs.
 */
class DpadPttActivityViewModel(
    private val navigation: ESChatNavigation,
    private val eschatEventListener: ESChatEventListener,
    private val callManagerEventListener: CallManagerEventListener,
    private val intentEventListener: IntentEventListener,
    private val configurationUseCase: ConfigurationApplier,
    private val configManager: AudioPlayerProvider,
    private val callEventListener: CallEventListener,
    val commonUseCase: CoreFacade,
    private val dialogFactory: DialogFactory,
    private val navigationGraph: NavGraphFactory,
    private val toolbarController: ESChatToolbarController,
    private val networkUseCase: ActivationState,
) : BaseViewModel(), CoroutineScope {

    /**
     * Jobs of the collecting coroutines started by setup; non-empty means the subscriptions
     * already exist, and onCleared cancels each of them.
     */
    private val activeJobs = HashSet<Job>()

    /**
     * Collectors run on Dispatchers.Default, so UiHandler callbacks arrive off the main thread;
     * only nav graph and drawer setup switch explicitly to Main.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + Job()

    /**
     * Receives only RequestPermissions and Fatal intent events, posted from a background
     * collector, so several posts before the main thread runs leave just the latest value.
     */
    val intentEvents = MutableLiveData<IntentEvent>()

    /**
     * Callbacks the activity implements to receive the events this view model filters and
     * translates.
     */
    interface UiHandler {
        fun setActivationEnabled(enabled: Boolean)

        fun onCallManagerEvent(event: CallManagerEvent)

        fun onCallEvent(event: CallEvent)

        // connected is true for session states 11, 12 and 13, and also when onConnected finds the
        // device offline.
        fun onSessionState(connected: Boolean, state: Int)

        // codeFound is true only for the four service, presence, member presence and list
        // management failure codes.
        fun onError(code: Int, codeFound: Boolean)
    }

    var uiHandler: UiHandler? = null
    /**
     * Holds the most recent call-ended event that arrived while uiHandler was null; nothing in
     * this class clears it.
     */
    var lastCallEvent: CallEvent.CallEndedEvent? = null

    init {
        AppUtils.logInfo("DPAVM", "Init called in DpadActivityVm")
        // Running setup from init means the subscriptions exist as soon as the view model is
        // created, before any UiHandler is attached.
        setup()
    }

    override fun onCleared() {
        // An empty activeJobs means setup never subscribed, so there is no callback to remove
        // either.
        if (activeJobs.isNotEmpty()) {
            AppUtils.logInfo("DPAVM", "onClear")
            for (activeJob in activeJobs) {
                activeJob.cancel()
            }
            activeJobs.clear()

            // Uses the same hashCode key that setup passed to addBoundCallback.
            ESChatServiceConnection.removeCallbacks(hashCode())
        }
    }

    private fun hasConfiguration(): Boolean {
        // True only when the service is bound and it already holds a configuration.
        return ESChatServiceConnection.bound &&
            ESChatServiceConnection.coreManager?.service?.configuration != null
    }

    private fun returnToActivation() {
        // Activation controls are disabled first; they are re-enabled only by an AUTHENTICATING,
        // PROVISIONING or WAITING_FOR_SIGN_IN session state.
        uiHandler?.setActivationEnabled(false)
        navigation.navigateTo(ESChatScreen.Activation)
    }

    fun setup() {
        // This offline check runs on every setup call, even when the subscriptions already exist.
        if (!networkUseCase.isOnline()) {
            returnToActivation()
        }
        if (activeJobs.isEmpty()) {
            // When the service binds, the callback first goes to activation and then calls
            // onConnected, which may navigate on to the default screen if a connection and
            // configuration are present.
            ESChatServiceConnection.addBoundCallback(hashCode(), Int.MAX_VALUE) {
                returnToActivation()
                val configuration: Configuration? =
                    if (ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.configuration
                    } else {
                        null
                    }
                // Dispatches null when the service is not bound, so listeners also learn that no
                // configuration is available.
                eschatEventListener.dispatchConfiguration(configuration)

                // Points the config manager's external listener back at the applier so that
                // configuration changes reach it.
                configurationUseCase.configManager.externalListener = configurationUseCase
                if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.let {
                        onConnected(it.isConnected())
                    }
                }
            }

            AppUtils.logInfo("DPAVM", "setup ${hashCode()},network" + "=${networkUseCase.isOnline()}")

            activeJobs.add(
                launch {
                    eschatEventListener.events.collect { event ->
                        if (event is ESChatEvent.SessionStateEvent) {
                            AppUtils.logInfo("DPAVM", "SessionState=" + SessionState.getName(event.state))

                            // States 11, 12 and 13 are reported as connected; every state not
                            // listed here falls to the else branch as disconnected.
                            when (event.state) {
                                11, 12, 13,
                                -> {
                                    uiHandler?.onSessionState(true, event.state)
                                }

                                SessionState.AUTHENTICATING, SessionState.PROVISIONING, SessionState.WAITING_FOR_SIGN_IN -> {
                                    val connected =
                                        ESChatServiceConnection.coreManager?.service?.coreManager?.isConnected() == true
                                    Debugger.i(
                                        "DPAVM",
                                        "onESChatEvent ss=" + SessionState.getName(event.state) +
                                            ",connected" +
                                            "$connected,config=${hasConfiguration()}",
                                    )
                                    // Enables activation only on the activation screen and only
                                    // while no SIGNING_IN dialog is shown.
                                    if (navigation.currentScreen == ESChatScreen.Activation &&
                                        !dialogFactory.hasDialog("SIGNING_IN")
                                    ) {
                                        // Only enable buttons if there is currently no 'signing in' dialog
                                        uiHandler?.setActivationEnabled(true)
                                    }
                                }

                                else -> {
                                    uiHandler?.onSessionState(false, event.state)
                                }
                            }
                        } else if (event is ESChatEvent.SetConfigEvent) {
                            // New configurations are handed on to the audio player provider.
                            configManager.setConfiguration(event.configuration)
                        } else if (event is ESChatEvent.ErrorEvent) {
                            Debugger.e(
                                "DPAVM",
                                "Error " + event.error + " " + event.extra,
                            )
                            // The range covers every code between the two constants inclusive. For
                            // example, AUTH_FAILURE leads to activation, UPDATE_PRESENCE_FAILURE
                            // calls onError(code, true), and any unlisted code calls onError(code,
                            // false).
                            when (event.error) {
                                // errors that send the user back to activation
                                ErrorCode.AUTH_FAILURE, ErrorCode.UNTRUSTED,
                                in ErrorCode.CONFIG_UPDATE_FAILURE_INTERNAL..ErrorCode.CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING,
                                ErrorCode.CONFIG_UPDATE_FAILURE_SECURITY_ERROR, ErrorCode.CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR,
                                ErrorCode.CONFIG_UPDATE_FAILURE_CODE_EXPIRED, ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT,
                                ->
                                    returnToActivation()

                                // CONFIG_UPDATE_FAILURE_TIMEOUT returns to activation only when no
                                // configuration is available; otherwise it is not reported at all.
                                ErrorCode.CONFIG_UPDATE_FAILURE_TIMEOUT -> {
                                    if (!hasConfiguration()) {
                                        returnToActivation()
                                    }
                                }

                                ErrorCode.UPDATE_SERVICE_STATE_FAILURE, ErrorCode.UPDATE_PRESENCE_FAILURE,
                                ErrorCode.GET_GROUP_MEMBER_PRESENCE_FAILURE, ErrorCode.LIST_MANAGEMENT_FAILURE,
                                ->
                                    uiHandler?.onError(event.error, true)

                                else -> uiHandler?.onError(event.error, false)
                            }
                        }
                    }
                },
            )

            activeJobs.add(
                launch {
                    // A second collector on the same events flow handles only connection changes
                    // and feeds them to onConnected.
                    eschatEventListener.events.filterIsInstance<ESChatEvent.ConnectedToServerEvent>().collect {
                        onConnected(it.connected)
                    }
                },
            )

            activeJobs.add(
                launch {
                    // NewCallEvent is only logged, the two cancel events are forwarded, and any
                    // other event type is ignored.
                    callManagerEventListener.events().collect { event ->
                        when (event) {
                            is CallManagerEvent.NewCallEvent -> {
                                Debugger.i("DPAVM", "onCallManagerEvent : we got into a call")
                            }

                            is CallManagerEvent.AdhocCallCanceled -> {
                                Debugger.e(
                                    "DPAVM",
                                    "adhoc call cancel r=" + event.reason,
                                )
                                uiHandler?.onCallManagerEvent(event)
                            }

                            is CallManagerEvent.GroupCallCanceledEvent -> {
                                Debugger.e(
                                    "DPAVM",
                                    "group call cancel r=" + event.reason,
                                )
                                uiHandler?.onCallManagerEvent(event)
                            }

                            is CallManagerEvent.CallErrorEvent -> {
                                Debugger.e("DPAVM", "call manager error ${event.error}")
                                // Call manager errors always report codeFound as false.
                                uiHandler?.onError(event.error, false)
                            }

                            else -> {}
                        }
                    }
                },
            )

            activeJobs += launch {
                intentEventListener.eventFlow.collect { event ->
                    if (event is IntentEvent.RequestPermissions || event is IntentEvent.Fatal) {
                        intentEvents.postValue(event)
                    }
                }
            }

            // Without a UI handler, stash a 'call ended' event away
            activeJobs.add(
                launch {
                    callEventListener.focusedEventFlow.collect { event ->

                        Debugger.e("DPAVM", "onCallEvent event=" + event.getName() + " uiHandler=" + uiHandler)

                        // onCallEvent returns Unit, so the run block executes only when uiHandler
                        // is null.
                        uiHandler?.onCallEvent(event) ?: run {
                            if (event is CallEvent.CallEndedEvent) {
                                // Save the event
                                lastCallEvent = event
                                // as well as pull a snapshot of the target state
                                event.targetSnapshot = event.call.snapshotTarget()
                            } else {
                                // Any non-ended event received without a UiHandler is lost.
                                Debugger.w("DPAVM", "onCallEvent dropped event=" + event.getName())
                            }
                        }
                    }
                },
            )
        }
    }

    /**
     * With connected true, a configuration and a bound service, this may rebuild the nav graph,
     * then dismisses SIGNING_IN and navigates to the default screen. With connected false and a
     * configuration it does nothing, and without a configuration it returns to activation.
     */
    private fun onConnected(connected: Boolean) {
        AppUtils.logInfo("DPAVM", "onConnected connected=$connected,config" + "=${hasConfiguration()}")

        if (connected && hasConfiguration()) {
            if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.let { service ->
                    service.configuration?.let {
                        if (navigationGraph.shouldRecreateGraph(it)) {
                            // The graph and drawer are built on Main because this method runs on
                            // the Default dispatcher.
                            launch(Dispatchers.Main) {
                                navigationGraph.createNavGraph(it, r = "on bind with service")
                                toolbarController.setupDrawer(it)
                            }
                        }
                    }

                    if (connected) {
                        dialogFactory.dismissDialogs("SIGNING_IN")
                        ESChatNavigation.navigateToDefaultFromService(navigation)

                        if (!networkUseCase.isOnline()) {
                            // When the device is offline but connected, the UiHandler is sent
                            // state 11 with connected set to true.
                            uiHandler?.onSessionState(true, 11)
                        }
                    }
                }
            }
        } else if (!hasConfiguration()) {
            returnToActivation()
        }
    }
}
