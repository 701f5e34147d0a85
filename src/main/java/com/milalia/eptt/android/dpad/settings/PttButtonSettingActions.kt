/*
 * Builds the action group for the PTT button setting screen, showing each entry according to the
 * configured headset type, the BLE manager's scanning flag and the bonded filter flag. Each
 * visibility lambda re-reads the service through the getters when called, so it reflects current
 * state.
 */
package com.milalia.eptt.android.dpad.settings

import actions.ActionGroup
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.navigation.ESChatScreen
import com.syscom.eptt.android.R
import com.milalia.eptt.android.dpad.actions.dsl.action_group

class PttButtonSettingActions {

    private val isBleConnected: Boolean
        get() = if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager
                ?.service?.coreManager?.bleManager?.isScanning
        } else {
            null
        } ?: false

    /**
     * Whether the bonded device filter is shown as active.
     *
     * default to enabled
     */
    var bondedFilterEnabled = true

    /**
     * Null when unbound or any link is null, so neither the type 3 nor type 4 checks match.
     */
    val headsetType: Int?
        get() = if (!ESChatServiceConnection.bound) {
            null
        } else {
            ESChatServiceConnection.coreManager?.service?.coreManager
                ?.configuration?.headsetSoundProfile?.headsetType?.use
        }

    private val isHeadsetType4
        get() = headsetType == 4

    val layout: ActionGroup = action_group {
        screenId = ESChatScreen.PttButtonSetting.destinationId

        // With type 4, exactly one of scan and stop-scan shows, chosen by the scanning flag.
        action {
            actionId = R.id.start_scan_action
            labelRes = R.string.scan
            visibility = {
                isHeadsetType4 && !isBleConnected
            }
        }

        action {
            actionId = R.id.stop_scan_action
            labelRes = R.string.stop_scan
            visibility = {
                isHeadsetType4 && isBleConnected
            }
        }

        action {
            actionId = R.id.show_device_bluetooth
            labelRes = R.string.device_bluetooth_settings
            visibility = {
                headsetType == 3 || isHeadsetType4
            }
        }

        // The flag picks which of the two filter entries shows.
        action {
            actionId = R.id.screen_action_bonded_filter_active
            labelRes = R.string.bonded_filter_active
            visibility = {
                isHeadsetType4 && bondedFilterEnabled
            }
        }
        action {
            actionId = R.id.screen_action_bonded_filter_disabled
            labelRes = R.string.no_bonded_filter
            visibility = {
                isHeadsetType4 && !bondedFilterEnabled
            }
        }
    }
}
