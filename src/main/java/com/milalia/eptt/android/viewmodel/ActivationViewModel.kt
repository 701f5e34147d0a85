/*
 * Drives device activation from a view model. activate restarts the core with a code only in
 * allowed session states. An event collector started at construction turns service events into
 * errors, URL requests and connection steps for the UI. The getters read the user name, debugTag
 * and cached activation code from the bound service, and give empty or null when it is unbound.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.jcommon.Debugger
import app.callevent.ErrorEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui2.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import app.call3.CoreFacade

class ActivationViewModel(
    private val commonUseCase: CoreFacade,
    private val eschatEventListener: ESChatEventListener
) : ViewModel() {

    var isActivating = false

    var isReady = false
    /**
     * Java callers see this getter and setter as pendingActivationCode, because a getter named
     * getActivationCode would clash with the getActivationCode method below.
     */
    @get:JvmName("pendingActivationCode") @set:JvmName("pendingActivationCode")
    var activationCode: String? = null
    /** Set while a code from a link waits to be activated. */
    var activationPending = false
    /** Set while the code waiting is a reactivation of the current user. */
    var reactivate = false
    /** Set once the OAuth sign-in failed: the activation screen is shown instead of it. */
    @JvmField
    var oauthFailure = false
    var isRegistered = false
    var isStarted = false

    /**
     * Holds the running event collector; a non-null value means collection is already active, so
     * collectEvents does not launch a second one.
     */
    private var collectJob: Job? = null

    val errorState = SingleLiveEvent<ErrorEvent>()
    /**
     * Same object as errorState, exposed under a second name.
     */
    val errors: SingleLiveEvent<ErrorEvent> = errorState

    val enableState = MutableLiveData<EnableState>()
    val enableStateView: MutableLiveData<EnableState> = enableState

    val urlRequestState = SingleLiveEvent<UrlRequest>()
    val urlRequests: SingleLiveEvent<UrlRequest> = urlRequestState

    /**
     * Latest session state value from a SessionStateEvent, posted by the collector.
     */
    val connectionStep = MutableLiveData<Int>()

    init {
        Debugger.i(TAG, "init")
        collectEvents()
    }

    override fun onCleared() {
        // Stops collecting the listener's events once the view model is cleared.
        collectJob?.cancel()
        collectJob = null
    }

    /**
     * Returns null when the service is unbound or a core manager is missing, the startCore result
     * when a restart happens, and Unit when the session state allows none, so callers can tell the
     * three apart. Runs on Dispatchers.Default.
     */
    suspend fun activate(code: String): Any? = withContext(Dispatchers.Default) {
        Debugger.s(TAG, "activate: code=$code")
        if (!ESChatServiceConnection.bound) return@withContext null
        val manager = ESChatServiceConnection.coreManager ?: return@withContext null
        val svcMan = manager.service.coreManager ?: return@withContext null

        val state = CoreFacade.sessionState(commonUseCase)
        when (state) {
            // In state 15, restart only when both a license key and an activation code are cached.
            15 -> {
                // If either cache is null or empty, control falls through to the skipped log and
                // the Unit return.
                svcMan.debugTag.takeUnless { it.isNullOrEmpty() }?.also { _ ->
                    svcMan.activationCodeCache.takeUnless { it.isNullOrEmpty() }?.also { _ ->
                        commonUseCase.shutdown()
                        return@withContext commonUseCase.startCore(code)
                    }
                }
            }

            0 -> {
                commonUseCase.shutdown()
                return@withContext commonUseCase.startCore(code)
            }
        }
        Debugger.w(TAG, "activate skipped in state=$state")
        Unit
    }

    fun enableActivationButton(initState: InitViewModel.InitState) {
        Debugger.i(TAG, "enableActivationButton initState=$initState")
        // postValue lets this be called off the main thread; enable keeps its default of true.
        enableState.postValue(EnableState(initState = initState))
    }

    fun getUserId(): String {
        val userId = if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.getUsername()
        } else null
        // A null name, an unbound service and the literal "UNKNOWN" all give an empty string, e.g.
        // "UNKNOWN" becomes "".
        return userId.takeUnless { it == null || it == "UNKNOWN" }.orEmpty()
    }

    fun getLicenseKey(): String? = if (ESChatServiceConnection.bound) {
        ESChatServiceConnection.coreManager?.service?.coreManager?.debugTag
    } else null

    fun getActivationCode(): String? = if (ESChatServiceConnection.bound) {
        ESChatServiceConnection.coreManager?.service?.coreManager?.activationCodeCache
    } else null

    fun collectEvents() {
        Debugger.i(TAG, "onStarted")
        // This guard keeps a single collector even if the method is called again after init.
        if (collectJob == null) {
            Debugger.i("EVL", "collect AVM")
            collectJob = viewModelScope.launch {
                // Errors and URL requests go to SingleLiveEvent, and session states go to plain
                // LiveData; other event types are ignored.
                eschatEventListener.events.collect { evt ->
                    when (evt) {
                        is ESChatEvent.ErrorEvent -> {
                            Debugger.e(TAG, "activation vm error: ${ErrorCode.getName(evt.error)}")
                            errorState.postValue(ErrorEvent(evt.error, evt.extra))
                        }

                        is ESChatEvent.UserAuthenticationRequiredEvent -> {
                            urlRequestState.postValue(UrlRequest(evt.url, evt.method))
                        }

                        is ESChatEvent.SessionStateEvent -> connectionStep.postValue(evt.state)

                        else -> {
                            /*no-op*/
                        }
                    }
                }
            }
        }
    }

    data class EnableState(val enable: Boolean = true, val initState: InitViewModel.InitState)

    class UrlRequest(val url: String, val method: String)

    companion object {
        private const val TAG = "AVM"
    }
}
