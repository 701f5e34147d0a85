/*
 * Bridges IntentProcessor callbacks to a shared flow of IntentEvent values. Creating the listener
 * sets it as the processor's callbacks; each callback then wraps its arguments in an event and
 * hands it to dispatchEvent, which emits it on eventFlow from a coroutine on the main dispatcher
 * for whoever is collecting.
 */
package com.milalia.eptt.android.intents

import app.dispatch.DispatcherProvider
import app.intent.IntentMessageData
import app.intent.IntentProcessor
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class IntentEventListener(
    intentProcessor: IntentProcessor,
    private val dispatchers: DispatcherProvider,
) : CoroutineScope, IntentProcessor.IntentCallbacks {
    /**
     * Has no replay or buffer, so emit waits until every current collector takes the event, and an
     * event emitted while nobody collects is lost.
     */
    val eventFlow: MutableSharedFlow<IntentEvent> = MutableSharedFlow()

    override val coroutineContext: CoroutineContext
        get() = dispatchers.mainDispatcher() + SupervisorJob()

    init {
        Debugger.i(TAG, "register IntentEventListener")
        // Replaces whatever callbacks the processor held before, so only the most recently created
        // listener receives them.
        intentProcessor.callbacks = this
        launch {
            // Logs every change in the number of collectors, which shows whether emitted events
            // have a receiver.
            eventFlow.subscriptionCount.collectLatest { subCount ->
                Debugger.i(TAG, "subCount=$subCount")
            }
        }
    }

    fun dispatchEvent(event: IntentEvent) {
        // Launching lets the non-suspending callbacks emit without waiting for collectors.
        launch { eventFlow.emit(event) }
    }

    override fun activate(activationCode: String) {
        dispatchEvent(IntentEvent.Activate(activationCode))
    }

    override fun showContacts() {
        dispatchEvent(IntentEvent.Cancel)
    }

    override fun showMessages() {
        dispatchEvent(IntentEvent.Pause)
    }

    override fun showMap() {
        dispatchEvent(IntentEvent.Resume)
    }

    override fun showGroups() {
        dispatchEvent(IntentEvent.Logout)
    }

    override fun showRecents() {
        dispatchEvent(IntentEvent.Refresh)
    }

    override fun startCall(data: IntentMessageData) {
        dispatchEvent(IntentEvent.StartCall(data))
    }

    override fun viewMessage(mid: Long) {
        dispatchEvent(IntentEvent.ViewMessageByMid(mid))
    }

    override fun sendMessage(data: IntentMessageData) {
        dispatchEvent(IntentEvent.ComposeMessage(data))
    }

    override fun requestIntentPermissions(perms: Array<String>, requestCode: Int) {
        dispatchEvent(IntentEvent.RequestPermissions(perms, requestCode))
    }

    override fun showFatalError(message: String?) {
        dispatchEvent(IntentEvent.Fatal(message))
    }

    companion object {
        private const val TAG = "IEL"
    }
}
