/*
 * Builds the switch that disables soft PTT, bound to configuration.disableSoftPtt; unlike the DND
 * switches, its show flag depends on restricted mode rather than on the entry's own show flag.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class DisableSoftPttSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.disableSoftPtt
        // Restricted mode gives false and anything else gives true;
        // configuration.disableSoftPtt.show is not consulted.
        s.show = !fragment.uiTunables.isRestricted()
        s.preference = SwitchPreference(fragment.requireContext()).apply {
            key = KEY_DISABLE_SOFT_PTT
            title = CommonUtils.getPreferenceString(this, R.string.disableSoftPttTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.disableSoftPttSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.disableSoftPttSummaryNotChecked)

            // Only the starting state, read from the entry's use value.
            isChecked = configuration.disableSoftPtt.use
        }
    }

    companion object {
        private const val KEY_DISABLE_SOFT_PTT = "disableSoftPtt"
    }
}
