/*
 * Builds the always-on Bluetooth switch: invoke hands configuration.bluetoothAlwaysOn to the
 * SettingBuilder as its parameter and attaches a SwitchPreference whose starting state mirrors
 * that entry's use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class BluetoothAlwaysOnSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    /**
     * This switch sets no show flag and never reads uiTunables, unlike the soft PTT and surveillance
     * switches.
     */
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.bluetoothAlwaysOn
        s.preference = SwitchPreference(fragment.requireContext()).apply {
            key = KEY_BLUETOOTH_ALWAYS_ON
            title = CommonUtils.getPreferenceString(this, R.string.bluetoothAlwaysOnTitle)
            // SwitchPreference shows summaryOn while checked and summaryOff while unchecked.
            summaryOn = CommonUtils.getPreferenceString(this, R.string.bluetoothAlwaysOnSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.bluetoothAlwaysOnSummaryNotChecked)

            // Copied from the entry once, when invoke runs.
            isChecked = configuration.bluetoothAlwaysOn.use
        }
    }

    companion object {
        /**
         * Key given to this switch; the other settings here each use their own distinct key.
         */
        private const val KEY_BLUETOOTH_ALWAYS_ON = "bluetoothAlwaysOn"
    }
}
