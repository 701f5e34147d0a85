/*
 * Keeps the rx priority queue, talker scores and dwell timers in step with call events for one
 * channel list use case, logging state before and after each event. Floor taken stamps a score,
 * re-queues the call and chooses what to select or dwell on. Floor idle resumes or restarts a
 * timer and pops the call, and grant clears a timer. Dropped, released and ended calls leave the
 * queue. Inside the with block, bare names resolve against the use case.
 */
package com.milalia.eptt.android.domain.channels

import app.dynamite.ContactNameFormatter
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.core.common.CallEndReason
import com.milalia.eptt.jcommon.Debugger

// Set and cancel dwell timer based on call events to do with RX.
internal class RxPriorityEventHandler(
    private val channelListUseCase: ChannelListUseCase,
    private val manager: ChannelListUseCase.RxPriorityManager,
) : (CallEvent) -> Unit {
    override fun invoke(event: CallEvent) {
        with(channelListUseCase) {
            logState(channelListUseCase)

            when (event) {
                is CallEvent.FloorIdleEvent -> {
                    val selectedRxCall = manager.rxQueue.find { it.isActiveCall() }
                    Debugger.s(
                        manager.tag,
                        "floorIdle -> remove call from rx queue " +
                            "index=${event.call.callId}," +
                            "channel=${channelListUseCase.findChannelForCall(event.call)?.displayName}," +
                            "selectedRxIndex=${selectedRxCall?.callId}",
                    )

                    // Read before any implicit timer is set up, so it reflects whether a channel
                    // was already timing when the idle event arrived.
                    val timerChannel = channelMap.values.find { it.dwellTimer != null }

                    // Set the implicit timer if the idle call is the tx channel's call and no channel is timing yet.
                    if (channelListUseCase.isDwellEnabled()) {
                        val txCall = txChannel?.call
                        // Needs a tx channel whose call has the idle call's callId and no timing
                        // channel; otherwise no implicit timer is set.
                        if (txCall != null && txCall.callId == event.call.callId && timerChannel == null) {
                            manager.setupImplicitDwellTimer(event.call)
                        }
                    }

                    val repeatLast = event.call
                    // Searched again because setupImplicitDwellTimer may have run just above.
                    val resumeTimerChannel = channelMap.values.find { it.dwellTimer != null }
                    // Taken when no channel is timing or the timing channel is not selected for
                    // tx; the else branch covers a tx-selected timing channel.
                    if (resumeTimerChannel == null || !resumeTimerChannel.isTxSelected()) {
                        // Resume a paused dwell timer, if there is one.
                        var isTimerResumed = false
                        if (resumeTimerChannel != null) {
                            val dwellTimer = resumeTimerChannel.dwellTimer
                            if (dwellTimer != null) {
                                dwellTimer.start()
                                Debugger.s(
                                    manager.tag,
                                    "floorIdle -> resume timer " +
                                        "index=${repeatLast.callId}" +
                                        "channel=${findChannelForCall(repeatLast)?.displayName}," +
                                        "duration=${dwellTimer.dwellMillis}," +
                                        "state=${dwellTimer.state}",
                                )
                                // Listeners receive lastTalkerName and lastTalker joined by a
                                // colon, with false.
                                channelNotifier.notifyListeners(ResumePausedDwellTimerNotifier(manager))
                                isTimerResumed = true
                            }
                        }
                        if (!isTimerResumed) {
                            Debugger.i(manager.tag, "floorIdle -> timer channel is null so no timer was resumed.")
                        }
                    } else {
                        // The timing channel is selected for tx: restart its timer only if the idle call is on it.
                        val repeatLastTimer = findChannelForCall(repeatLast)
                        // Channels match by entry id; an idle call on any other channel leaves the
                        // timer as it is.
                        if (repeatLastTimer != null && repeatLastTimer.entry.id == resumeTimerChannel.entry.id) {
                            resumeTimerChannel.dwellTimer?.start()
                        }
                    }
                    // Popped after the timer work on every floor idle, whichever branch ran.
                    manager.popCallFromRxQueue(event.call)
                }

                is CallEvent.FloorGrantEvent -> {
                    // Captures the timing channel present before the setup step; only that timer
                    // is cleared at the end, and nothing is cleared when there is none.
                    val timer = channelMap.values.find { it.dwellTimer != null }

                    Debugger.s(
                        manager.tag,
                        "floorGrant -> remove call from rx queue " +
                            "index=${event.call.callId}," +
                            "channel=${findChannelForCall(event.call)?.displayName}," +
                            "timer=$timer",
                    )

                    val tcc = txChannel
                    // An implicit timer is set only when the granted call is the tx channel's
                    // call, that channel has no timer yet and dwell is enabled.
                    if (tcc != null && tcc.call == event.call && tcc.dwellTimer == null && isDwellEnabled()) {
                        manager.setupImplicitDwellTimer(event.call)
                    }
                    timer?.dwellTimer?.clear()
                }

                is CallEvent.CallDroppedEvent,
                is CallEvent.FloorReleasedEvent,
                -> {
                    // These events only pop the call; scores and timers are left unchanged.
                    manager.popCallFromRxQueue(event.call)
                }

                is CallEvent.FloorTakenEvent -> {
                    // Stamps the call's score with the current time in milliseconds, so a call
                    // taking the floor later stores a larger number.
                    manager.scores[event.call.callId] = System.currentTimeMillis()
                    // Formatted talker name that the selection notifiers read as lastTalker.
                    manager.lastTalker = ContactNameFormatter.instance.format(event.talker)
                    val timer = channelMap.values.find { it.dwellTimer != null }

                    Debugger.s(
                        manager.tag,
                        "floorTaken -> push call to rx queue " +
                            "index=${event.call.callId}," +
                            "channel=${findChannelForCall(event.call)?.displayName}," +
                            "isSelectedRx=${event.isSelectedRx}," +
                            "isSelectedTx=${event.isSelectedTx}," +
                            "timer=$timer",
                    )

                    // Re-add the call so the queue orders it by priority.
                    val queue = manager.rxQueue
                    val ext = event.call
                    Debugger.i(manager.tag, "addExt ${ext.callId}")
                    // Removing first keeps one entry per call; the add below places it again under
                    // the queue's comparator.
                    if (queue.contains(ext)) queue.remove(ext)

                    val best = queue.peek()
                    // Checked while ext is out of the queue, so it is judged against the other
                    // queued calls.
                    val isInterrupt = manager.hasHigherPriority(ext)

                    best?.let {
                        Debugger.i(
                            manager.tag,
                            "compare ${ext.title} with ${best.title}: " +
                                "result=${queue.comparator().compare(best, ext)} " +
                                "isInterrupt=$isInterrupt " +
                                "rxSize=${queue.size}",
                        )
                    }

                    queue.add(ext)

                    manager.updateRxSelection(queue, isInterrupt)

                    // Read again after updateRxSelection, which receives this same queue.
                    val bestRxCall = manager.rxQueue.peek()
                    if (bestRxCall != null) {
                        when {
                            // When shouldDwell accepts the best call, dwell starts on it and the
                            // else branch is skipped.
                            shouldDwell(bestRxCall) -> dwell(bestRxCall)

                            else -> run {
                                if (isDwellEnabled() && manager.isDwellRunning()) {
                                    // A call scoring higher than the timing channel's call replaces the implicit timer.
                                    if (manager.getCallScore(bestRxCall) > timer?.call?.let { c -> manager.getCallScore(c) } ?: 0) {
                                        Debugger.i(manager.tag, "cancel implicit timer")
                                        disableImplicitDwellTimer()
                                        dwell(bestRxCall)
                                        return@run
                                    }
                                }

                                val selectedRx = selectedCall
                                if (selectedRx != null && selectedRx.callId == bestRxCall.callId && !isDwellEnabled()) {
                                    // Dwell is disabled: select the best rx call directly.
                                    if (!callManager.isIdle) {
                                        Debugger.i(
                                            manager.tag,
                                            "floorTaken dwell=0, " +
                                                "selected=${event.isSelectedRx}," +
                                                "selectedTx=${event.isSelectedTx}",
                                        )
                                        selectForRx(bestRxCall, false, "floorTaken: swiped call matches best rx and dwell is 0")
                                    }
                                }
                            }
                        }
                    }

                    // Set the implicit dwell timer when the taken call is the tx channel's call.
                    val txChannel = txChannel
                    if (txChannel?.call == event.call && isDwellEnabled()) {
                        manager.setupImplicitDwellTimer(event.call)
                    }

                    val dc = dwellingTxChannel
                    // Clears the timer found at the start of this event, and only when the
                    // dwelling tx channel's call is the one that took the floor.
                    if (dc != null && dc.call == event.call && timer != null) {
                        timer.dwellTimer?.clear()
                    }

                    val channel = channelListUseCase.findChannelForCall(event.call)
                    // The channel is emitted only if the event marks its call as selected for rx.
                    if (channel != null && event.isSelectedRx) {
                        stateFlow.emitChannel(channel)
                    }
                }

                is CallEvent.CallEndedEvent -> {
                    Debugger.i(manager.tag, "Call ended byMe=${event.byMe} for reason ${CallEndReason.getName(event.reason)}")

                    // Any timing channel's timer is started again on call end, whichever call
                    // ended.
                    val timerChannel = channelMap.values.find { it.dwellTimer != null }
                    timerChannel?.dwellTimer?.start()

                    val call = channelListUseCase.findChannelForCall(event.call)
                    // Dwell is disabled only when the ended call's channel cannot initiate and is
                    // the dwelling tx channel itself.
                    if (call != null && !call.entry.canInitiate && dwellingTxChannel == call) {
                        disableDwell(true)
                    }
                    // Clears the talker, the queue entry and the score, so the ended call leaves
                    // no rx state behind.
                    manager.lastTalker = ""
                    manager.removeFromQueue(manager.rxQueue, event.call)
                    manager.scores.remove(event.call.callId)
                }

                else -> Unit
            }
            logState(channelListUseCase)
        }
    }
}
