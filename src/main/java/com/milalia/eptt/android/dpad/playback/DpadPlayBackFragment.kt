package com.milalia.eptt.android.dpad.playback

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util.CommonUtils
import com.milalia.eptt.android.di.base.BasePlayBackFragment
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.dpad.requestFocusAfterDrawerClose
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.jcommon.Debugger
import javax.inject.Inject
import kotlinx.coroutines.launch

class DpadPlayBackFragment : BasePlayBackFragment() {

    @Inject
    lateinit var dpadDevice: DpadDevice

    @Inject
    lateinit var toolbarController: ESChatToolbarController

    @Inject
    lateinit var navigation: ESChatNavigation

    override fun onDestroyView() {
        super.onDestroyView()
        binding.unbind()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dpad mode hides the app bar and media buttons, and the list takes focus so keys have a
        // target.
        if (uiTunables.isSmallScreenOrNoTouch()) {
            binding.also {
                CommonUtils.setGone(it.appBar)
                it.contactsList.requestFocus()
                requestFocusAfterDrawerClose(toolbarController, it.contactsList)
            }

            binding.apply {
                // In this binding the media buttons sit in searchButton (forward), refreshButton
                // (play/pause) and menuButton (reverse).
                CommonUtils.setGone(searchButton)
                CommonUtils.setGone(refreshButton)
                CommonUtils.setGone(menuButton)
            }
        }
        // This is tied to the fragment's view, and is not gated on dpad mode: right and
        // left keys skip forward and back.
        viewLifecycleOwner.lifecycleScope.launch {
            dpadDevice.keyEventFlow.collect { keyEvent ->
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> skipForward()
                    KeyEvent.KEYCODE_DPAD_LEFT -> skipReverse()
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Screen actions are handled only while the view is at least STARTED, and collection
            // restarts on each start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarController.screenActions.collect { screenAction ->
                    Debugger.i(
                        "DpadPlayFrag",
                        " observeScreenAction screenAction = $screenAction"
                    )
                    when (screenAction) {
                        // Other actions are ignored; delete shows the dialog, whose callback goes
                        // to the recent list.
                        ScreenAction.DeleteRecordings -> showDeleteDialog { navigation.navigateTo(ESChatScreen.RecentList) }
                        else -> {}
                    }
                }
            }
        }
    }
}
