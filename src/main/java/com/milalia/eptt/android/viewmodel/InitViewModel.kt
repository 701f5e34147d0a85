/*
 * Tracks app start-up as one InitState stream for screens, covering signing key readiness,
 * consent, activation and session registration. refreshState runs when the service connection's
 * bound callback fires and on some configuration events. It checks the signing key, then whether
 * the user is activated, starts the core with intentCode or the stored username, and finally feeds
 * the core's current session state into handleSessionStateChange. Session events from
 * eschatEventListener reach handleSessionStateChange through SessionEventCollector, which maps
 * each code to an InitState and arms or cancels a 30-second timer whose expiry posts FAILED. The
 * fields intentCode, activating and waitingForStop coordinate restarts: a new intentCode shuts the
 * running core down, and startAfterStop starts it again once STOPPED arrives.
 */
package com.milalia.eptt.android.viewmodel

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import app.observers.BaseViewModel
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.viewmodel.InitViewModel.InitState.State
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import app.audio3.AbstractEventBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.security.KeyStoreHelper
import app.call3.CoreFacade
import app.layout.AppUtils
import kotlin.coroutines.CoroutineContext

class InitViewModel(
        private val commonUseCase: CoreFacade,
        private val eschatEventListener: ESChatEventListener,
) : BaseViewModel(), CoroutineScope {

    /**
     * Non-null once listening has started, so startListening registers callbacks and the collector
     * only once; onCleared cancels it and sets it back to null.
     */
    private var startJob: Job? = null
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    fun startListening() {
        if (startJob == null) {
            // Callbacks are keyed by hashCode() so that onCleared can remove exactly these with
            // removeCallbacks(hashCode()). Each bind forces a full recheck with activationChecked
            // cleared.
            ESChatServiceConnection.addBoundCallback(hashCode(), 0) {
                refreshState(true)
            }

            ESChatServiceConnection.addUnBoundCallback(hashCode()) {
                AppUtils.logInfo("IVM", "init onUnBind")
                // While rxConfigReceived is false, a "not activated" result in refreshState leaves
                // isActive untouched until a configuration event arrives again.
                rxConfigReceived = false
            }

            // Collection runs on the Main dispatcher, and SessionEventCollector handles each event
            // in turn.
            startJob = launch {
                Debugger.i("EVL", "collect IVM onStarted")
                eschatEventListener.events
                        .collect(SessionEventCollector(this@InitViewModel))
            }
        }
    }

    /**
     * The same instance is posted to, queried on and cancelled from the core's timerScheduler, so
     * hasPending and cancel find the timer by this object.
     */
    val sessionExpiryListener = object : AbstractEventBase() {
        override fun expired() {
            stateLiveData.postValue(InitState(State.FAILED))
        }
    }

    /**
     * Equality and hashCode use only state, so two InitState(REGISTERED) objects compare equal.
     */
    class InitState(val state: State) {

      @Keep
      enum class State {
        INITIALIZING,
        CREATING_KEYSTORE,
        HAS_CONSENT,
        INACTIVE,
        ACTIVATING,
        REGISTERED,
        FAILED,
        CORE_STOPPED,
      }

      override fun toString(): String {
        return "InitState(state=$state)"
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitState) return false

        if (state != other.state) return false

        return true
      }

      override fun hashCode(): Int {
        return state.hashCode()
      }
    }

    val stateLiveData = MutableLiveData<InitState>()
    /**
     * The same LiveData object as stateLiveData under a second name.
     */
    val state: MutableLiveData<InitState> = stateLiveData

    /** Starts the screens' view of the start-up over, from INITIALIZING. */
    fun resetInitState() {
        stateLiveData.value = InitState(State.INITIALIZING)
    }

    /**
     * Only refreshState sets this, and only while it is false, so once true it stays true.
     */
    var keyStoreReady = false
    /**
     * Cleared by refreshState(true) and set once the activation branch has run, so later unforced
     * calls skip activation.
     */
    var activationChecked = false

    /**
     * Set in refreshState when the user is not activated but a configuration has arrived.
     * handleSessionStateChange uses it once and then clears it.
     */
    var isActive = false
    /**
     * Written by SessionEventCollector just before it calls handleSessionStateChange.
     */
    internal var sessionState = SessionState.STOPPED

    fun handleSessionStateChange(s: Int) {
      AppUtils.logInfo("IVM", "sessionStateChange: is=${stateLiveData.value}, s=${SessionState.getName(s)}")

      // No state yet or still creating the key store
      val keyStoreCreated = when (stateLiveData.value?.state) {
        null, State.CREATING_KEYSTORE -> false
        else -> true
      }

      // Until the key store exists (no state yet, or CREATING_KEYSTORE), only REGISTERED goes
      // through the full mapping. STOPPED and SIGNING_OUT post INACTIVE, and the rest are dropped.
      if (keyStoreCreated || s == SessionState.REGISTERED) {
        // Example: isActive is true and s is UNREGISTERED, so INACTIVE is posted, isActive is
        // cleared, and the mapping below still posts its own state afterwards.
        if (isActive) {
          if (!isActiveSessionState(s)) {
            stateLiveData.postValue(InitState(State.INACTIVE))
          }
          Debugger.i("IVM", "isActive=$isActive,isActiveSessionState=${isActiveSessionState(s)}")
          isActive = false
        }

        val state = when (s) {
          SessionState.STOPPED -> State.CORE_STOPPED
          // Reports INACTIVE only when a bound service has no provisioning (never activated, or
          // reset). If unbound or unknown, this starts the timeout and reports ACTIVATING.
          SessionState.UNREGISTERED -> {
            // deactivated is null when unbound or when the config manager is missing, and true
            // only when getProvisionInfo() returns null.
            val deactivated = if (ESChatServiceConnection.bound) {
              ESChatServiceConnection.coreManager?.service?.coreManager?.configManager?.let { it.getProvisionInfo() == null }
            } else {
              null
            }
            if (deactivated == true) {
              State.INACTIVE
            } else {
              scheduleActivationTimeout()
            }
          }
          // Earlier branches catch STOPPED and UNREGISTERED first, so here isActiveSessionState
          // reduces to isUserActivated: REGISTERED if a configuration or intentCode exists,
          // otherwise INACTIVE.
          4, 7, 8, 9 -> {
            // Stop the failure timer
            Debugger.i("IVM", "cancel timer online=${commonUseCase.isInTargetState}")
            if (ESChatServiceConnection.bound) {
              ESChatServiceConnection.coreManager?.service?.coreManager?.timerScheduler?.let {
                it.cancel(sessionExpiryListener)
              }
            }
            if (isActiveSessionState(s)) {
              State.REGISTERED
            } else {
              State.INACTIVE
            }
          }
          // These codes keep the screen at ACTIVATING and arm the failure timer if it is not
          // already pending.
          11, 12, 13 -> scheduleActivationTimeout()
          SessionState.SIGNING_OUT -> State.INACTIVE
          else -> State.ACTIVATING
        }
        // postValue hands the value to the main thread, so stateLiveData.value may still show the
        // old state right after this call.
        stateLiveData.postValue(InitState(state))
      } else if (s == SessionState.STOPPED || s == SessionState.SIGNING_OUT) {
        stateLiveData.postValue(InitState(State.INACTIVE))
      }
    }

    /**
     * Arms the 30,000 ms expiry only when none is pending, so repeated calls never push the
     * deadline back. It returns ACTIVATING even when unbound so that it can serve as a when branch
     * value.
     */
    fun scheduleActivationTimeout(): State {
      if (ESChatServiceConnection.bound) {
        ESChatServiceConnection.coreManager?.service?.coreManager?.timerScheduler?.let {
          if (!it.hasPending(sessionExpiryListener)) {
            it.postDelayed(sessionExpiryListener, 30_000L)
          }
        }
      }
      return State.ACTIVATING
    }
    /**
     * When set, this takes precedence over the core's stored username, makes isUserActivated true
     * and causes refreshState to shut down a running core.
     */
    internal var intentCode: String? = null

    fun setIntentCode(code: String?) {
        AppUtils.logDebug("IVM", "intentCode=$code")
        intentCode = code
    }

    internal var pendingIntentCode: String? = null

    fun setPendingIntentCode(code: String?) {
      AppUtils.logDebug("IVM", "pendingIntentCode=$code")
      pendingIntentCode = code
    }
    // set while a core start has been requested
    private var activating = false
    // set while an intentCode waits for the core it shut down to stop
    private var waitingForStop = false

    /** Session state 0: the shut-down core has stopped, and the intentCode that waited starts. */
    @Synchronized
    fun startAfterStop() {
        val code = intentCode
        // Does nothing unless refreshState left waitingForStop set. intentCode is cleared before
        // startCore, so the next refreshState falls back to the username. This shares a monitor
        // with refreshState.
        if (waitingForStop && code != null) {
            waitingForStop = false
            activating = true
            setIntentCode(null)
            commonUseCase.startCore(code)
        }
    }

    /**
     * Setting SIGNED_OUT clears activating, so the next activation check may call startCore again.
     */
    var signOutState = SignOutStateEnum.SIGNED_OUT
        set(value) {
            if (value == SignOutStateEnum.SIGNED_OUT) {
                AppUtils.logInfo("IVM", "signOutState=$value activating=$activating")
                activating = false
            }
            field = value
        }

    @Keep
    enum class SignOutStateEnum {
        SIGNED_OUT,
        SIGNING_OUT,
        SIGNED_IN
    }

    /**
     * Set by SessionEventCollector on every SetConfigEvent and cleared when the service unbinds.
     */
    var rxConfigReceived = false
    override fun onCleared() {
        startJob?.cancel(null)
        startJob = null
        ESChatServiceConnection.removeCallbacks(hashCode())
    }

    // The bound callback's timer thread and the main thread both check the state.
    @Synchronized
    fun refreshState(force: Boolean) {
        // A forced call reruns the activation branch even if it already ran.
        if (force) {
            activationChecked = false
        }
        AppUtils.logInfo(
            "IVM",
            "check is=${stateLiveData.value} bound=${ESChatServiceConnection.bound} ksReady=$keyStoreReady"
        )
        if (!keyStoreReady) {
            AppUtils.logInfo(
                "IVM",
                "checkKeyStore: is=${stateLiveData.value}, keyStoreIsReady=${keyStoreReady} s=${SessionState.getName(sessionState)}"
            )

            if (!keyStoreReady) {
                // Unbound, or no core manager, yields null, so keyStoreReady stays false and
                // CREATING_KEYSTORE is posted.
                val ready = if (ESChatServiceConnection.bound && ESChatServiceConnection.coreManager?.service?.coreManager != null) {
                    KeyStoreHelper.isSigningKeyReady()
                } else {
                    null
                }
                keyStoreReady = ready == true
                AppUtils.logInfo("IVM", "checkKeyStore: now keyStoreIsReady=${keyStoreReady}")
                if (!keyStoreReady) {
                    stateLiveData.postValue(InitState(State.CREATING_KEYSTORE))
                } else {
                    stateLiveData.postValue(InitState(State.HAS_CONSENT))
                }
            }
        }
        if (keyStoreReady) {
            AppUtils.logInfo("IVM", "checkConsent is=${stateLiveData.value}")
            stateLiveData.postValue(InitState(State.HAS_CONSENT))

            if (!activationChecked) {
                // Reads the current value, which may not yet include states posted earlier in this
                // call.
                if (stateLiveData.value?.state != State.ACTIVATING) {
                    if (isUserActivated()) {
                        AppUtils.logInfo(
                            "IVM",
                            "checkActivation: ready is=${stateLiveData.value?.state} rxCfg=${rxConfigReceived} bound=${ESChatServiceConnection.bound} activating=$activating"
                        )
                        val coreManager = ESChatServiceConnection.coreManager
                        if (ESChatServiceConnection.bound) {
                            val service = coreManager?.service?.coreManager
                            if (service != null) {
                                // Falls back to the stored username. If both are null, nothing is
                                // started and intentCode is still cleared below.
                                val code = intentCode ?: service.getUsername()
                                // Only a running core with no new intentCode counts as already
                                // activated.
                                val alreadyActivated = service.isCoreRunning() && intentCode == null
                                AppUtils.logDebug("IVM", "checkActivation: use=$code code=${getCoreCode()} intentCode=${intentCode} isCoreRunning=${service.isCoreRunning()}")

                                // a new intentCode shuts down the running instance
                                if (code != null) {
                                    // Example: intentCode "X" while the core runs. shutdown posts
                                    // CORE_STOPPED. If the core still reports running below,
                                    // waitingForStop is set and "X" is kept, and STOPPED later
                                    // lets startAfterStop start it.
                                    if (intentCode != null) {
                                        commonUseCase.shutdown()
                                        stateLiveData.postValue(InitState(State.CORE_STOPPED))
                                        activating = false
                                    }
                                    // activating blocks repeat startCore calls until signOutState
                                    // is set to SIGNED_OUT or the core is shut down for a new code.
                                    if (!alreadyActivated && !activating) {
                                        // Rechecked after a possible shutdown, because shutdown
                                        // may not have stopped the core yet.
                                        val coreRunning = ESChatServiceConnection.bound &&
                                                ESChatServiceConnection.coreManager?.service?.coreManager?.isCoreRunning() == true
                                        // A core still stopping keeps the intentCode for startAfterStop.
                                        waitingForStop = coreRunning && intentCode != null
                                        if (!coreRunning) {
                                            activating = true
                                            AppUtils.logInfo("IVM", "checkActivation startCore")
                                            commonUseCase.startCore(code)
                                        }
                                    }
                                }
                                // The intentCode is used up once the controller was reached,
                                // whether or not a code was found, unless it waits for the stop.
                                if (!waitingForStop) {
                                    setIntentCode(null)
                                }
                            }
                        }
                    } else {
                        if (rxConfigReceived) {
                            isActive = true
                        }
                        stateLiveData.postValue(InitState(State.INACTIVE))
                    }
                }

                AppUtils.logInfo("IVM", "checkActivation: is=${stateLiveData.value?.state} rxCfg=${rxConfigReceived}")
                activationChecked = true
            }

            // Kick start state
            val kicked = if (ESChatServiceConnection.bound) {
                // kicked is Unit whenever the bound core manager was reached, even if the state
                // was STOPPED and not fed in, and null otherwise.
                ESChatServiceConnection.coreManager?.service?.coreManager?.let { service ->
                    service.getSessionState().let { s ->
                        if (s != SessionState.STOPPED) {
                            handleSessionStateChange(s)
                        }
                    }
                }
            } else {
                null
            }
            // INITIALIZING is posted only when the core could not be queried and no state was ever
            // set.
            if (kicked == null && stateLiveData.value == null) {
                stateLiveData.postValue(InitState(State.INITIALIZING))
            }
        }
    }

    /**
     * Returns "UNKNOWN" when unbound or when no username exists; SessionEventCollector compares
     * against this exact string.
     */
    fun getCoreCode() =
            if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.getUsername()
                        ?: "UNKNOWN"
            } else {
                "UNKNOWN"
            }

    /**
     * The facade's configuration wins, and the bound core manager's configuration is used only
     * when it is null.
     */
    fun getConfiguration(): Configuration? {
        return commonUseCase.configuration ?: if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.getConfiguration()
        } else {
            null
        }
    }

    fun isUserActivated(): Boolean {
        AppUtils.logDebug("IVM", "isUserActivated: code=${getCoreCode()} intentCode=$intentCode config=${getConfiguration()}")
        // Either a configuration or a pending intentCode counts as activated.
        return getConfiguration() != null || intentCode != null
    }

    /**
     * Example: activated user, s is REGISTERED, result true. An unactivated user always gets
     * false.
     */
    fun isActiveSessionState(s: Int) =
            if (!isUserActivated()) {
                false
            } else {
                s != SessionState.STOPPED &&
                        s != SessionState.UNREGISTERED
            }

    init {
        // Listening starts at construction, so events are collected before any screen observes
        // state.
        startListening()
    }
}
