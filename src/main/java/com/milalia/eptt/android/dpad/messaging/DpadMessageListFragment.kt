/*
 * Shows the message list on D-pad devices and carries out the toolbar's delete-all and
 * mark-all-read actions. onViewCreated registers the fragment as a callback or listener on the
 * adapter, on the menu handler's compose and message action lists and on the new-message icon
 * manager, and onDestroyView removes each of those registrations before calling the superclass.
 * While the view is at least STARTED, it collects screen actions from the toolbar controller.
 * Before carrying out an action, it adjusts the shared flags in DpadMessageListActions so the
 * toolbar hides actions that no longer apply. Selecting or pinning an entry opens the compose
 * screen for that thread.
 */
package com.milalia.eptt.android.dpad.messaging

import app.messaging.ui.MessListActionState
import com.milalia.eptt.android.dpad.SoftKeyStates
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.dpad.requestFocusAfterDrawerClose
import com.milalia.eptt.android.fragment.BaseMessageListFragment
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.menus.PinSelectionListener
import app.messaging.ContactEntry
import app.dpad.inject.SoftKeyManager
import javax.inject.Inject

/**
 * Offers a list of messages with options to mark all as read and delete all.
 */
class DpadMessageListFragment : BaseMessageListFragment(),
    PinSelectionListener {
    /**
     * Log tag for this fragment.
     */
    private val dpadMessListFrame = "DMF"

    @Inject
    lateinit var dpadSoftKeyMng: SoftKeyManager

    /**
     * Holds the focus-restoring job from requestFocusAfterDrawerClose so it can be cancelled
     * together with the view.
     */
    private var screenActionJob: Job? = null

    /**
     * Shared with the toolbar's action layout, so changing its actionState changes which actions
     * are visible.
     */
    @Inject
    lateinit var messListAction: DpadMessageListActions

    @Inject
    lateinit var toolbarController: ESChatToolbarController

    @Inject
    lateinit var navigation: ESChatNavigation

    override fun onResume() {
        super.onResume()

        // The soft-key reset applies only when the platform tunables are one of these two types;
        // repeating it here restores the default keys whenever the fragment resumes.
        if ( (PlatformTunablesHelper.tunables() is SonimXP3P) || (PlatformTunablesHelper.tunables() is SonimXP5P)){
        dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.DEFAULT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if ( (PlatformTunablesHelper.tunables() is SonimXP3P) || (PlatformTunablesHelper.tunables() is SonimXP5P)){
            dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.DEFAULT)
        }
        // This job is cancelled in onDestroyView.
        screenActionJob = requestFocusAfterDrawerClose(toolbarController, messageBinding.messagesList)

        menuHandler.composeActions.add(this)

        messageListAdapter.callbacks = this
        newMessageIconManager.iconFlow.add(this)
        menuHandler.messageActions.add(this)

        // launch coroutine on view lifecycle
        lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view drops below STARTED and
            // restarts it on return, so screen actions are not handled while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarController.screenActions.collect { action ->
                    Debugger.i(
                        dpadMessListFrame,
                        "onScreenActionClick : ${action.name}"
                    )
                    when (action) {
                        ScreenAction.DeleteAllMessages -> {
                            // Zero counts hide both actions at once, once the dialog is
                            // confirmed. A later MessageListUpdateEvent replaces these flags with
                            // real counts.
                            showDeleteDialog(
                                R.string.delete_all_title, R.string.delete_all_text,
                                yesClicked = {
                                    messListAction.setMessListActionState(0, 0)
                                    messageListViewModel.deleteAllMessageThreads()
                                },
                                "DELETE_ALL_MESSAGES"
                            )
                        }
                        ScreenAction.MarkAllMessagesRead -> {
                            // Keep the current delete flag and hide only mark-as-read, immediately
                            // rather than waiting for the next list-update event.
                            val cacheState = messListAction.actionState
                            messListAction.actionState =
                                MessListActionState(cacheState.showDelete, false)
                            markAllAsRead()
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * Tapping an entry and pinning one (onPinSelected) both set the messaging thread to that entry
     * with MESSAGE_LIST as its origin before navigating, so Compose opens on that thread.
     */
    override fun onEvent(data: ContactEntry) {
        Debugger.i(
            dpadMessListFrame,
            "messageClicked :messageMetaData =${data.mid}"
        )
        messageViewModel.setMessagingThread(MessagingDestination.MESSAGE_LIST, data)
        navigation.navigateTo(ESChatScreen.Compose)
    }

    override fun onDestroyView() {
        // Cancel before unbinding, since the job was given the binding's list view.
        screenActionJob?.cancel()
        screenActionJob = null
        messageBinding.unbind()

        // Each line here undoes a registration made in onViewCreated, dropping the references
        // those objects hold to this fragment.
        messageListAdapter.callbacks = null
        menuHandler.composeActions.remove(this)
        newMessageIconManager.iconFlow.remove(this)
        menuHandler.messageActions.remove(this)
        super.onDestroyView()
    }

    override fun onPinSelected(message: ContactEntry) {
        Debugger.i(dpadMessListFrame, "navToCompose : nav to compose screen")
        messageViewModel.setMessagingThread(MessagingDestination.MESSAGE_LIST, message)
        navigation.navigateTo(ESChatScreen.Compose)
    }
}
