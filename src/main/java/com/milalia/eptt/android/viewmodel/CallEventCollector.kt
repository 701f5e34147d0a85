/*
 * Turns call-manager events into UI state for GroupMembersViewModel. Only a new-call event is
 * acted on: it posts an in-call screen state for that call to the model's callState, and every
 * other event is ignored.
 */
package com.milalia.eptt.android.viewmodel

import app.callevent.InCallScreenState
import com.milalia.eptt.android.model.UiCallState
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

class CallEventCollector(private val model: GroupMembersViewModel) : FlowCollector<CallManagerEvent> {
  override suspend fun emit(value: CallManagerEvent) {
    Debugger.i("GRPMVM", "onESChatCallManagerEvent event=" + value.name + " ")
    when (val event = value) {
      is CallManagerEvent.NewCallEvent -> {
        val call = event.call
        Debugger.i("GRPMVM", " emitCallToUi callTitle =" + call.title)
        // The state is built from the event's call alone, and every other argument is the same
        // fixed value for each new call.
        model.callState.postValue(InCallScreenState(call, false, 0, null, UiCallState.InCall, false, false, null, null, 494))
      }

      else -> {
        // no-op
      }
    }
  }
}
