/*
 * Turns raw dpad key events into the email-support send action: a press of the device's second
 * button sends, but only on Sonim XP3P or XP5P tunables and only while the soft-key manager's
 * state is EMAIL_SUPPORT. Each key code is logged first, and every other key is ignored.
 */
package com.milalia.eptt.android.dpad.emailsupport

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

class DeviceKeyCollector(
    private val support: DpadEmailSupport,
) : FlowCollector<DpadDevice.DpadKeyEvent> {
    override suspend fun emit(value: DpadDevice.DpadKeyEvent) {
        Debugger.i(
            "ESF",
            "processKeyCode keyCode=${value.keyCode}",
        )
        when (value.keyCode) {
            support.dpadDevice.button2KeyCode() -> {
                if (PlatformTunablesHelper.tunables() is SonimXP3P ||
                    PlatformTunablesHelper.tunables() is SonimXP5P
                ) {
                    // DpadEmailSupport broadcasts EMAIL_SUPPORT in onViewCreated and onResume on
                    // these same platforms, so this check passes only while that screen's soft-key
                    // state is current.
                    if (support.dpadSoftKeyMng.stateFlow.value == SoftKeyStates.EMAIL_SUPPORT) {
                        DpadEmailSupport.handleSendAction(support)
                    }
                }
            }
        }
    }
}
