/*
 * Reacts to floor idle and floor taken call events for one pending tx job and ignores every other
 * event. Each such event clears the job's pending update. When the job's new channel is not yet
 * selected for tx, the job's expiry task runs at once instead of waiting for its scheduled time.
 */
package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.jcommon.Debugger

// On floor idle or floor taken, moves tx to the pending channel unless it is already selected for tx.
internal class PendingTxStartHandler(private val job: ChannelListUseCase.PendingTxJob) : (CallEvent) -> Unit {
    override fun invoke(event: CallEvent) {
        when (event) {
            is CallEvent.FloorIdleEvent,
            is CallEvent.FloorTakenEvent,
            -> {
                // Runs on both events, even when no move follows.
                job.clearUpdatePending()
                if (!job.newChannel.isTxSelected()) {
                    Debugger.i("CHLUC", "PendingTxChange")
                    Debugger.s(
                        "CHLUC",
                        "PendingTxChange handleFloor move tx: ${job.txChannel.displayName} -> ${job.newChannel.displayName}",
                    )
                    // Cancel the scheduled expiry, then run it right away.
                    if (ESChatServiceConnection.isBound) {
                        val binder = ESChatServiceConnection.binder
                        if (binder != null) {
                            val core = binder.service.core
                            if (core != null && core.timerScheduler.isScheduled(job.expiryTask)) {
                                core.timerScheduler.cancel(job.expiryTask)
                            }
                        }
                    }
                    // Runs even when the service is unbound or the binder or core is null, so the
                    // move never depends on the cancel taking place.
                    job.expiryTask.expired()
                }
            }

            else -> Unit
        }
    }
}
