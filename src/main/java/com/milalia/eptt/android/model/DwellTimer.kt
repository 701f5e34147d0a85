/*
 * Runs a one-shot dwell timer on the bound service's timer scheduler and reports expiry through
 * the onExpired callback. start() posts one shared expiry listener for dwellMillis and moves the
 * state from NONE to RUNNING, clear() cancels that listener and resets to NONE, and expiry also
 * resets to NONE before calling back. Set dwellMillis before calling start().
 */
package com.milalia.eptt.android.model

import androidx.annotation.Keep
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.jcommon.Debugger
import app.audio3.AbstractEventBase

/**
 * Calls `onExpired` with this timer once the scheduled dwell elapses. The default does nothing.
 */
class DwellTimer(val onExpired: (DwellTimer) -> Unit = { }) {
    @Keep
    enum class State {
        NONE, RUNNING
    }

    var state = State.NONE
    var startedAt = 0L
    var dwellMillis = 0L

    private val expiryListener = object : AbstractEventBase() {
        override fun expired() {
            // Reset before the callback so that onExpired can call start() again and have a new
            // expiry posted.
            state = State.NONE
            this@DwellTimer.onExpired.invoke(this@DwellTimer)
        }
    }

    fun start() {
        Debugger.v("DT", "start ${state.name}")
        when (state) {
            State.NONE -> {
                // When the service is unbound or has no core manager, nothing is posted and the
                // state stays NONE, so a later start() can retry.
                if (ESChatServiceConnection.bound) {
                    val service = ESChatServiceConnection.coreManager?.service?.coreManager
                    if (service != null) {
                        startedAt = System.currentTimeMillis()
                        service.timerScheduler.postDelayed(expiryListener, dwellMillis)
                        Debugger.v("DT", "start ${state.name} -> RUNNING")
                        state = State.RUNNING
                    }
                }
            }
            // A second start while running is ignored, which keeps the first startedAt and
            // deadline.
            State.RUNNING -> {
            }
        }
    }

    fun clear() {
        Debugger.v("DT", "clear")

        if (ESChatServiceConnection.bound) {
            val service = ESChatServiceConnection.coreManager?.service?.coreManager
            if (service != null) {
                service.timerScheduler.cancel(expiryListener)
            }
        }

        Debugger.v("DT", "clear ${state.name} -> NONE")
        // The state resets to NONE even when unbound and nothing was cancelled.
        state = State.NONE
    }

    override fun toString(): String {
        return "state=$state,started=$startedAt,remaining=0"
    }

}
