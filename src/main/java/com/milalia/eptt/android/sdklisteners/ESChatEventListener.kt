/*
 * Bridges callbacks from the core engine into a shared flow of ESChatEvent values: each override
 * wraps its arguments in an event, and dispatchEvent emits it from a coroutine on the main
 * dispatcher. A collector started at construction reads the same flow and, when a list, message or
 * location manager becomes available, registers the matching injected listener. connected mirrors
 * the last server connection state, and onConfirm also asks registered EventResultListener
 * instances for a synchronous answer. The shared flow has no replay or buffer, so an event emitted
 * while nothing collects it is lost.
 */
package com.milalia.eptt.android.sdklisteners

import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent.*
import com.milalia.eptt.android.service.CoreBinder
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.List
import com.milalia.eptt.jcommon.Debugger
import app.call3.ListenerManager
import app.call3.CoreFacade
import app.dispatch.DispatcherProvider
import util.logInfo
import app.audio3.CoreListener
import zennonor.ChatEventSource
import app.audio3.ListController
import app.audio3.MessageManager
import util.CallbackRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ESChatEventListener(
    private val listManagerEventListener: ListManagerEventListener,
    private val messageManagerEventListener: MessageManagerEventListener,
    private val locationManagerEventListener: LocationManagerEventListener,
    private val listenerUseCase: ListenerManager,
    private val commonUseCase: CoreFacade,
    private val dispatchers: DispatcherProvider,
): CoreListener(), ChatEventSource, CoroutineScope {

    /**
     * With no replay and no buffer, emit suspends until every current subscriber has taken the
     * event, and returns at once, dropping it, when there are none.
     */
    val events = MutableSharedFlow<ESChatEvent>()
    /**
     * Holds only the last reported server connection state, starting false, which a new collector
     * receives at once.
     */
    val connected = MutableStateFlow(false)
    val resultListeners = CallbackRegistry<EventResultListener>()

    override fun onStateChanged(connectedToServer: Boolean) {
        logInfo("EVL", "connectedToServer=$connectedToServer")
        connected.value = connectedToServer
        dispatchEvent(ConnectedToServerEvent(connectedToServer))
    }

    override fun onConfirm(floorRequested: Boolean): Boolean {
        val event = PttButtonPressEvent(floorRequested)
        dispatchEvent(event)

        // The answer is true only if some onResult call returns true; once it is true the || skips
        // onResult for later listeners, and with no listeners it stays false.
        var result = false
        resultListeners.notify {
            result = result || onResult(event)
        }

        return result
    }

    /**
     * Emits Paused, then returns the inverse of commonUseCase.active: active true gives false,
     * active false gives true.
     */
    override fun shouldRetry(): Boolean {
        dispatchEvent(Paused.INSTANCE)

        val bg = commonUseCase.active
        Debugger.i("EVL", "pttButtonRelease bg=$bg")

        return !bg
    }

    fun dispatchConfiguration(configuration: Configuration?) {
        // The configuration, null included, is stored before the event is launched, so a
        // subscriber reacting to SetConfigEvent reads the new value from the manager.
        commonUseCase.configurationManager.configuration = configuration
        dispatchEvent(SetConfigEvent(configuration))
    }

    /**
     * Built anew on each read, so every launch gets its own SupervisorJob on the main dispatcher
     * and a failure in one does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatchers.mainDispatcher() + SupervisorJob()

    override fun events(): Flow<ESChatEvent> = events

    init {
        launch {
            Debugger.i("EVL", "register main")

            // Runs for the life of the scope; the isRegistered checks stop a repeated availability
            // event from adding the same listener twice.
            events.collect {
                when (it) {
                    is ListManagerAvailableEvent -> {
                        if (!listenerUseCase.isRegistered(listManagerEventListener)) {
                            Debugger.i("EVL", "listManagerAvailable register listener=$listManagerEventListener")
                            listenerUseCase.addListManagerListener(listManagerEventListener)
                        }
                    }
                    is MessageManagerAvailableEvent -> {
                        if (!listenerUseCase.isRegistered(messageManagerEventListener)) {
                            Debugger.i("EVL", "messageManagerAvailable register listener=$messageManagerEventListener")
                            listenerUseCase.addMessageListener(messageManagerEventListener)
                        }
                    }
                    is LocationManagerAvailableEvent -> {
                        if (!listenerUseCase.isRegistered(locationManagerEventListener)) {
                            Debugger.i("EVL", "locationManagerAvailable register listener=$locationManagerEventListener")
                            val listener = locationManagerEventListener
                            // Registers the listener with the bound service's location manager
                            if (ESChatServiceConnection.bound) {
                                val engine = ESChatServiceConnection.coreManager?.service?.coreManager
                                if (engine != null) {
                                    val current = engine.connectionManager
                                    // Location registration goes through the bound service's
                                    // connection manager and is skipped when the service is
                                    // unbound, the engine or connection manager is null, or the
                                    // listener is already present.
                                    if (current != null && !current.managerCallbacks.listeners.contains(listener)) {
                                        val locationManager = engine.connectionManager
                                        // attachCallbacks() runs only when add returns 1.
                                        if (locationManager != null && locationManager.managerCallbacks.listeners.add(listener) == 1) {
                                            locationManager.attachCallbacks()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        launch {
            // Logs each change in the number of collectors of events, this class's own collector
            // included.
            events.subscriptionCount.collectLatest {
                Debugger.i("EVL", "subCount=$it")
            }
        }
    }

    override fun onStart() {
        dispatchEvent(Starting.INSTANCE)
    }

    override fun onLimit(state: Int) {
        dispatchEvent(TransactionProcessorStateChangeEvent(state))
    }

    override fun onConfigChanged(configuration: Configuration) {
        dispatchConfiguration(configuration)
    }

    override fun onTimeout(state: Int) {
        dispatchEvent(SessionStateEvent(state))
    }

    override fun onLogout() {
        dispatchEvent(Idle.INSTANCE)
    }

    override fun ready() {
        // checkSdkReady runs in a coroutine, so ready returns before it finishes.
        launch {
            ESChatServiceConnection.checkSdkReady()
        }
    }

    override fun onDisconnected() {
        dispatchEvent(Finished.INSTANCE)
    }

    override fun onCode(feature: Int) {
        dispatchEvent(FeatureSupportedEvent(feature))
    }

    override fun onProgress(state: Int) {
        dispatchEvent(VoiceCallStateEvent(state))
    }

    override fun onServiceAttached(lm: CoreBinder) {
        dispatchEvent(LocationManagerAvailableEvent(lm))
    }

    override fun onErrorDetail(error: Int, extra: String?) {
        dispatchEvent(ErrorEvent(error, extra))
    }

    override fun onPair(url: String, method: String) {
        dispatchEvent(UserAuthenticationRequiredEvent(url, method))
    }

    override fun onListReceived(list: List) {
        dispatchEvent(ListDataEvent(list))
    }

    override fun onRefresh() {
        dispatchEvent(Ready.INSTANCE)
    }

    override fun onStopped() {
        dispatchEvent(Cancelled.INSTANCE)
    }

    override fun onPacket(mm: MessageManager) {
        dispatchEvent(MessageManagerAvailableEvent(mm))
    }

    override fun onReady() {
        dispatchEvent(Connecting.INSTANCE)
    }

    override fun onListController(lm: ListController) {
        dispatchEvent(ListManagerAvailableEvent(lm))
    }

    /**
     * Wrapping emit in launch lets non-suspending callbacks hand off the event and return at once,
     * while emit waits for subscribers on the main dispatcher.
     */
    fun dispatchEvent(event: ESChatEvent) {
        launch {
            events.emit(event)
        }
    }

    /**
     * A true result from any implementation makes onConfirm return true for that
     * PttButtonPressEvent.
     */
    interface EventResultListener {
        fun onResult(event: ESChatEvent): Boolean
    }
}
