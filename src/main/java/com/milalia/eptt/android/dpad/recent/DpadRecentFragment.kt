/*
 * Shows the recent-call list for the D-pad interface and links it to the toolbar's screen actions.
 * When the view is created, it observes the recents list. Each update records whether the list is
 * non-empty and registers an action group whose "clear recents" entry is visible only while that
 * flag is true. A toolbar collector handles EmptyRecentList by deleting every recent call and
 * posting an empty list, which flows back through the observer and hides the entry. onDestroyView
 * cancels the focus job, drops the observers, unbinds the layout and asks the controller to remove
 * the action group.
 */
package com.milalia.eptt.android.dpad.recent

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import actions.ActionGroup
import com.milalia.eptt.android.dpad.actions.dsl.action_group
import app.privaren.AbstractCallEntry
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.di.base.BaseRecentListFragment
import com.milalia.eptt.android.dpad.actions.ScreenActionsController
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.dpad.requestFocusAfterDrawerClose
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.MessageReceiver
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.layout.AppUtils
import app.dpad.inject.SoftKeyManager
import com.milalia.eptt.android.dpad.SoftKeyStates

/**
 * Recent Call List
 */
class DpadRecentFragment : BaseRecentListFragment() {

    @Inject
    lateinit var dpadSoftKeyMng: SoftKeyManager

    @Inject
    lateinit var navigation: ESChatNavigation

    @Inject
    lateinit var screenActions: ScreenActionsController

    @Inject
    lateinit var toolbarController: ESChatToolbarController

    /**
     * Holds the job returned by requestFocusAfterDrawerClose; onDestroyView cancels it and sets it
     * to null so it does not outlive the view.
     */
    var uiBinding: Job? = null

    /**
     * The visibility lambda in buildLayout reads this field each time it runs, so a later change
     * shows or hides the action without building a new group.
     */
    var clearActionEnabled = false

    override fun onPlayback(recentCall: AbstractCallEntry?) {
        // Nothing happens for a null entry or when the playback state does not ask for the
        // playback screen.
        if (recentCall != null && getPlayBackState(recentCall).showPlayBackScreen) {
            navigation.navigateTo(ESChatScreen.Playback)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        uiBinding?.cancel()
        uiBinding = null

        listManagerViewModel.recents.removeObservers(viewLifecycleOwner)
        binding.unbind()
        // A newly built group with the same screen id and action id is what gets passed for
        // removal.
        screenActions.removeAction(buildLayout())
    }

    fun updateSoftKeys() {
        // Only the two Sonim platform tunables reset the nav bar to the default soft keys; on
        // other platforms this does nothing.
        if (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P) {
            dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.DEFAULT)
        }
    }

    override fun onResume() {
        super.onResume()

        updateSoftKeys()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For example, a list of 3 entries sets the flag to true and an empty list sets it to
        // false; addAction runs again on every emission.
        listManagerViewModel.recents.observe(viewLifecycleOwner) { list ->
            clearActionEnabled = list.isNotEmpty()
            screenActions.addAction(buildLayout())
        }

        uiBinding = requestFocusAfterDrawerClose(
            toolbarController = toolbarController,
            recyclerView = binding.rvRecentList
        )

        updateSoftKeys()

        // Launched in the view lifecycle scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            toolbarController.screenActions.collect { action ->
                with(listManagerViewModel) {
                    Debugger.i("RLVM", "onScreenActionClick action = $action")

                    if (action == ScreenAction.EmptyRecentList) {
                        recentUsc.deleteAllRecentCalls()
                        // Posting an empty list triggers the observer above, which turns
                        // clearActionEnabled off.
                        recents.postValue(emptyList())
                    }
                }
            }
        }
    }

    override fun onSendMessage(receivers: Array<MessageReceiver>?, entry: GroupList.Entry?) {
        sendToReceivers(receivers, entry)

        navigation.navigateTo(ESChatScreen.Compose)
    }

    fun buildLayout(): ActionGroup {
        return action_group {
            screenId = ESChatScreen.RecentList.destinationId

            // Add clear recent action
            action {
                this.actionId = R.id.screen_action_empty_recents
                this.labelRes = R.string.clear_recents
                this.visibility = { clearActionEnabled }
            }
        }
    }
}
