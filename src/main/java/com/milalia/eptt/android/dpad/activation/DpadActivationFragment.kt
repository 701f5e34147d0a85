/*
 * Runs the activation screen on d-pad devices by routing toolbar screen actions and hardware key
 * presses to IMEI entry and activation. Two coroutines collect these event flows only while the
 * view is at least STARTED. On Sonim devices, key presses take effect only while the soft key
 * manager's state is ACTIVATE, a state that onResume broadcasts for the XP3P and XP5P tunables.
 * Both submitEnteredImei and fillImeiFromDevice end in activate with an IMEI string, but they
 * check different conditions first.
 */
package com.milalia.eptt.android.dpad.activation

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.fragment.ActivationFragment
import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.jcommon.Debugger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.contacts.NavClickListener
import app.dpad.inject.SoftKeyManager
import app.util.CommonUtils

@AndroidEntryPoint
class DpadActivationFragment : ActivationFragment() {

    /**
     * Hilt injects these fields when the fragment attaches, so the lifecycle callbacks below can
     * use them.
     */
    @Inject lateinit var softKeyMng: SoftKeyManager
    @Inject lateinit var dpadDevice: DpadDevice
    @Inject lateinit var toolbarController: ESChatToolbarController

    override fun onPause() {
        super.onPause()
        binding.unbind()
    }

    override fun onResume() {
        super.onResume()

        // The ACTIVATE state published here is the value that the key handler in onViewCreated
        // checks before it acts on Sonim soft keys.
        if ( PlatformTunablesHelper.tunables() is SonimXP3P ||
                PlatformTunablesHelper.tunables() is SonimXP5P) {
            softKeyMng.broadcastNavBar(SoftKeyStates.ACTIVATE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // soft keys take over the on-screen provision button
        if(uiTunables.isSonim()) {
            CommonUtils.setGone(binding.provisionButton)
        }

        binding.badgeImage?.setOnClickListener(NavClickListener(this, 1))

        // listener for the toolbar's ScreenActions
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarController.screenActions.collect { screenAction: ScreenAction ->
                    Debugger.i("DPAF", " observeScreenAction screenAction = " + screenAction)
                    // Every screen action first calls openDrawer(false, ""), then dispatches.
                    // Actions not listed, for example any other ScreenAction value, only get that
                    // drawer call.
                    toolbarController.openDrawer(false, "")
                    when (screenAction) {
                        ScreenAction.Imei -> fillImeiFromDevice()
                        ScreenAction.ClearActivationCode -> {
                            // Clear the input field before requesting focus
                            binding.inputField.text?.clear()
                            binding.inputField.requestFocus()
                        }
                        ScreenAction.Quit -> showExitDialog()
                        ScreenAction.Help -> showProvisionInstructions()
                        else -> {}
                    }
                }
            }
        }

        // d-pad and soft key presses
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view drops below STARTED and
            // restarts it on return, so key presses that arrive while the screen is stopped are
            // not handled.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                dpadDevice.keyEventFlow.collect { keyEvent ->
                    when (keyEvent.keyCode) {
                        else -> {
                            // On Sonim, button2 fills the IMEI from the device, button1 calls
                            // onButtonClick, and center submits the typed text. On other devices,
                            // only the center key does anything, and it submits.
                            if (uiTunables.isSonim()) {
                                if (softKeyMng.stateFlow.value == SoftKeyStates.ACTIVATE) {
                                    if (keyEvent.keyCode == dpadDevice.button2KeyCode()) {
                                        fillImeiFromDevice()
                                    } else if (keyEvent.keyCode ==  dpadDevice.button1KeyCode()) {
                                        onButtonClick()
                                    } else if (keyEvent.keyCode == dpadDevice.centerKeyCode()) {
                                        submitEnteredImei()
                                    }
                                }
                            } else if (!uiTunables.isSonim()) {
                                if (keyEvent.keyCode == dpadDevice.centerKeyCode()) {
                                    submitEnteredImei()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun submitEnteredImei() {
        binding.inputField.run {
            val imei = text.toString()
            // An empty field, or a field without focus, makes this a no-op. A center press with
            // "12345" typed in a focused field shows the signing-in dialog and then calls
            // activate("12345").
            if (imei.isNotEmpty() && hasFocus()) {
                showSigningInDialog()
                activate(imei)
            }
        }
    }

    fun fillImeiFromDevice() {
        val imei: String? = getImei()

        // When getImei returns null, the method only logs. Otherwise it writes the IMEI into the
        // field and activates at once, skipping the focus check and the signing-in dialog used by
        // submitEnteredImei.
        if(imei == null) {
            Debugger.i( "DPAF","setDpadImei imei is null")
        } else {
            binding.inputField.run {
                setText(imei)
            }
            activate(imei)
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
