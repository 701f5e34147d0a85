/*
 * Extends the image picker with soft-key handling on the two platforms it tests for. While its
 * view exists on those platforms, the nav bar shows the ATTACHMENT state, and hardware button
 * presses from dpadDevice's key flow either confirm the selection or capture a photo. When the
 * view is destroyed, the nav bar is set back to CHAT. On every platform, the dialog, if present,
 * also gets an ImagePickerKeyListener.
 */
package com.milalia.eptt.android.dpad.messaging

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.fragment.ImagePickerFragment
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.messaging.ui.ImagePickerKeyListener
import app.dpad.inject.SoftKeyManager

class DpadImagePickerFragment : ImagePickerFragment() {

    companion object {
        const val UNSET_CODE = 0
    }

    @Inject
    lateinit var dpadSoftKeyMng: SoftKeyManager

    @Inject
    lateinit var dpadDevice: DpadDevice

    override fun onDestroyView() {
        super.onDestroyView()

        // Undoes the ATTACHMENT state set in onViewCreated, on the same platforms only.
        if (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P) {
            dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.CHAT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P) {
            dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.ATTACHMENT)
        }

        dialog?.let {
            it.setOnKeyListener(ImagePickerKeyListener(this))
        }

        if (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P) {
            // This runs in the view's lifecycleScope, so collection lasts until the fragment's
            // view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                dpadDevice.keyEventFlow.collect {
                    // Key codes other than the two buttons fall through with no action.
                    when (it.keyCode) {
                        dpadDevice.button1KeyCode() -> {
                            // Presses are acted on only while the bar is still in ATTACHMENT, so
                            // keys that arrive after something else changed the state are ignored.
                            if (dpadSoftKeyMng.stateFlow.value == SoftKeyStates.ATTACHMENT) {
                                dismissWithSelection()
                            }
                        }
                        dpadDevice.button2KeyCode() -> {
                            if (dpadSoftKeyMng.stateFlow.value == SoftKeyStates.ATTACHMENT) {
                                captureImageWithPermission()
                            }
                        }
                    }
                }
            }
        }
    }
}
