/*
 * Call detail screen for D-pad devices, built on the base in-call fragment. While its view exists,
 * it publishes a messaging screen action, keeps the toolbar title in step with the call detail
 * data and, on two Sonim platforms, sets the soft keys. Two coroutines run only while the view is
 * started: one handles screen actions and one handles hardware key events, and both can lead to
 * navToCompose. Back presses go to the channel list.
 */
package com.milalia.eptt.android.dpad.incallscreen

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.audio3.CallInfo
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.actions.ScreenActionsController
import com.milalia.eptt.android.dpad.actions.dsl.action_group
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.fragment.BaseInCallScreenFragment
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.callevent.InCallScreenState
import kotlinx.coroutines.launch
import app.dpad.inject.SoftKeyManager
import util.setGone

class DpadInCallScreenFragment : BaseInCallScreenFragment(ViewState.CallDetailViewState.INSTANCE) {
    companion object {
        const val INITIAL_VALUE = 0
    }

    lateinit var dpadDevice: DpadDevice

    lateinit var dpadSoftKeyMng: SoftKeyManager

    lateinit var screenActions: ScreenActionsController

    lateinit var toolbarController: ESChatToolbarController

    /**
     * Used by the back handler, so it must be set before the first back press or the lateinit
     * access throws.
     */
    internal lateinit var navigation: ESChatNavigation

    lateinit var chatNavigation: ESChatNavigation


    /**
     * Enabled from construction, so it takes back presses whenever the dispatcher considers it
     * active for this fragment's lifecycle.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            navigation.navigateTo(ESChatScreen.ChannelList)
        }
    }

    // Messaging action offered on the call detail screen
    private val layout
        get() = action_group {
            screenId = ESChatScreen.CallDetail.destinationId
            action {
                actionId = R.id.screen_action_in_call_messaging
                labelRes = R.string.nav_to_incall_message
                // Passed as a lambda, so readiness is read each time it is evaluated rather than
                // fixed when the group is built.
                visibility = { cuc.isFeatureReady() }
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment has no activity, no back handler is registered and only a warning is
        // logged.
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
            ?: Debugger.w("DpadInCallSrn", "onCreate skip")
    }

    override fun initCall(callInfo: CallInfo?, state: InCallScreenState?) {
        super.initCall(callInfo, state)
        Debugger.i("DpadInCallSrn", "initCall : tool bar title is $screenTitle")
        // Runs after the base initCall so the toolbar shows the title as that call set it.
        toolbarController.setToolbarTitle(screenTitle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callViewBinding.unbind()
        // Paired with the addAction in onViewCreated, so the messaging action is offered only
        // while the view exists.
        screenActions.removeAction(layout)
    }

    fun updateSoftKeys() {
        // On other platforms the soft key state is not changed here. On an XP3P with the feature
        // ready, SEND_MESSAGE is broadcast.
        if (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P) {
            dpadSoftKeyMng.broadcastNavBar(
                if (cuc.isFeatureReady()) SoftKeyStates.SEND_MESSAGE else SoftKeyStates.DEFAULT
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Broadcasts again on resume, so a change in feature readiness while the screen was away
        // is picked up.
        updateSoftKeys()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateSoftKeys()
        screenActions.addAction(layout)

        with(callViewBinding) {
            talkerViewLayout.requestFocus()
            imvAudioPath.setGone()
            // Bound to the view lifecycle, so this observer goes away with the view and the title
            // follows every call detail update.
            callDetailViewModel.callDetailLiveData.observe(viewLifecycleOwner, Observer {
                toolbarController.setToolbarTitle(screenTitle)
            })
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so
            // actions are not handled in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                with(toolbarController) {

                    screenActions.collect { screenAction ->
                        Debugger.i("DpadInCallSrn", " observeScreenAction screenAction = $screenAction")
                        when (screenAction) {
                            ScreenAction.InCallMessage -> navToCompose()
                            else -> Unit
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                with(dpadDevice) {
                    keyEventFlow.collect { keyEvent ->
                        val keyCode = keyEvent.keyCode
                        when (keyCode) {
                            dpadDevice.button2KeyCode() -> {
                                // Button 2 opens compose only when the soft key state is
                                // SEND_MESSAGE, matching the label that updateSoftKeys broadcasts.
                                // In the DEFAULT state the key is ignored.
                                if (dpadSoftKeyMng.stateFlow.value == SoftKeyStates.SEND_MESSAGE) {
                                    navToCompose()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
