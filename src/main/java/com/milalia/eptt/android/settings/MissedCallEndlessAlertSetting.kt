/*
 * Builds the switch for the endless missed-call alert: invoke passes
 * configuration.missedCallEndlessAlert to the SettingBuilder and creates a SwitchPreference from
 * the fragment's context.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class MissedCallEndlessAlertSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    /**
     * Binds the switch to configuration.missedCallEndlessAlert. It sets no show flag, so it does not
     * check restricted mode.
     */
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.missedCallEndlessAlert
        // requireContext throws IllegalStateException when the fragment is not attached, so invoke
        // must run while it is attached.
        s.preference = SwitchPreference(fragment.requireContext()).apply {
            key = KEY_MISSED_CALL_ENDLESS_ALERT
            title = CommonUtils.getPreferenceString(this, R.string.missedCallEndlessAlertTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.missedCallEndlessAlertSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.missedCallEndlessAlertScreenSummaryNotChecked)

            // Reflects the entry's use value at the moment invoke runs.
            isChecked = configuration.missedCallEndlessAlert.use
        }
    }

    companion object {
        /**
         * Key for this switch.
         */
        private const val KEY_MISSED_CALL_ENDLESS_ALERT = "missedCallEndlessAlert"
    }
}
