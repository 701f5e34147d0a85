package com.milalia.eptt.android.settings

import android.support.v4.media.b_2
import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class BluetoothAlwaysOnSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    /**
     * This switch sets no isShown and never reads uiTunables, unlike the soft PTT and surveillance
     * switches.
     */
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.bluetoothAlwaysOn
        s.preference = SwitchPreference(fragment.s1()).apply {
            b_2.o(this, KEY_BLUETOOTH_ALWAYS_ON, this, R.string.bluetoothAlwaysOnTitle,
                    this, R.string.bluetoothAlwaysOnSummaryChecked,
                    this, R.string.bluetoothAlwaysOnSummaryNotChecked)

            // Checked state is taken from bluetoothAlwaysOn.use when invoke runs.
            isChecked = configuration.bluetoothAlwaysOn.use
        }
    }

    companion object {
        private const val KEY_BLUETOOTH_ALWAYS_ON = "bluetoothAlwaysOn"
    }
}
