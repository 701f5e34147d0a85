package com.milalia.eptt.android

import com.milalia.eptt.android.intents.IntentEvent
import com.milalia.eptt.core.common.ErrorCode

/** Handles an [IntentEvent] on the [activity]. */
internal suspend fun processIntentEvent(event: IntentEvent, activity: PttActivity) {
    when (event) {
        is IntentEvent.Activate -> activity.activate(event.activationCode)
        is IntentEvent.ComposeMessage -> activity.sendMessage(event.data)
        is IntentEvent.StartCall -> activity.startCall(event.data)
        is IntentEvent.RequestPermissions -> {
            event.perms?.let { activity.intentUsc.startPermissionIntent(it, event.requestCode) }
        }

        is IntentEvent.Cancel -> {
            // Cancel, Logout and Resume differ only in the tab index passed.
            activity.viewModel.selectTab(0)
        }

        is IntentEvent.Logout -> {
            activity.viewModel.selectTab(1)
        }

        is IntentEvent.Resume -> {
            activity.viewModel.selectTab(3)
        }

        is IntentEvent.Pause -> {
            // Pause leaves the tab selection to showMessages.
            activity.showMessages()
        }

        is IntentEvent.Refresh -> {
            activity.recentsListViewModel.refreshRecents()
            // Runs after the recents refresh; Refresh is the only branch doing both.
            activity.viewModel.selectTab(4)
        }

        is IntentEvent.ViewMessageByMid -> { activity.viewMessage(event.mid) }

        is IntentEvent.Fatal -> {
            activity.showErrorDialog(ErrorCode.FATAL_ERROR, event.message)
        }
    }
}
