package com.milalia.eptt.android

import com.milalia.eptt.android.intents.IntentEvent

/** Handles an [IntentEvent] on the [activity]. */
internal suspend fun processIntentEvent(event: IntentEvent, activity: PttActivity) {
    when (event) {
        is IntentEvent.Activate -> activity.activate(event.activationCode)
        is IntentEvent.ComposeMessage -> activity.sendMessage(event.data)
        is IntentEvent.StartCall -> activity.startCall(event.data)
        is IntentEvent.RequestPermissions -> {
            activity.getIntentUseCase().requestPermissions(event.perms, event.requestCode)
        }

        is IntentEvent.Cancel -> {
            // Cancel, Logout and Resume differ only in the state value passed.
            activity.getPttViewModel().setState(0)
        }

        is IntentEvent.Logout -> {
            activity.getPttViewModel().setState(1)
        }

        is IntentEvent.Resume -> {
            activity.getPttViewModel().setState(3)
        }

        is IntentEvent.Pause -> {
            // Pause leaves the view model state alone and only shows messages.
            activity.showMessages()
        }

        is IntentEvent.Refresh -> {
            activity.memberScreen.refresh()
            // Runs after the member screen refresh; Refresh is the only branch doing both.
            activity.getPttViewModel().setState(4)
        }

        is IntentEvent.ViewMessageByMid -> { activity.viewMessage(event.mid) }

        is IntentEvent.Fatal -> {
            activity.showErrorDialog(18, event.message)
        }
    }
}
