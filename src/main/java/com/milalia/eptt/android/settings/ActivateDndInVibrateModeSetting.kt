/*
 * Builds the switch for activating DND in vibrate mode by the same steps as the silent-mode
 * switch: the SettingBuilder gets configuration.activateDndInVibrateMode as its parameter, a show
 * flag, and a SwitchPreference with checked and unchecked summaries.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.FeatureKey
import com.syscom.eptt.android.R

class ActivateDndInVibrateModeSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.activateDndInVibrateMode
        // also requires FK_ALLOW_DND to be enabled
        s.show = configuration.activateDndInVibrateMode.show && configuration.featureKeys[FeatureKey.FK_ALLOW_DND]
        s.preference = SwitchPreference(fragment.requireContext()).apply {
            key = KEY_ACTIVATE_DND_IN_VIBRATE
            title = CommonUtils.getPreferenceString(this, R.string.activateDndOnVibrateTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.activateDndOnVibrateSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.activateDndOnVibrateSummaryNotChecked)

            // Only the starting state, read from the entry each time invoke runs.
            isChecked = configuration.activateDndInVibrateMode.use
        }
    }

    companion object {
        private const val KEY_ACTIVATE_DND_IN_VIBRATE = "activateDndInVibrate"
    }
}
