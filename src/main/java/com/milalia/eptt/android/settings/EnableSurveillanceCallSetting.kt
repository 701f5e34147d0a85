/*
 * Builds the surveillance call on/off switch, bound to configuration.enableSurveillanceCall, with
 * show set to false in restricted mode.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class EnableSurveillanceCallSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.enableSurveillanceCall
        // Uses the same rule as the brightness slider that InCallCategory adds after this switch,
        // so both follow restricted mode together.
        s.show = !fragment.uiTunables.isRestricted()
        s.preference = SwitchPreference(fragment.requireContext()).apply {
            key = KEY_SURVEILLANCE_CALL
            title = CommonUtils.getPreferenceString(this, R.string.enableSurveillanceCallTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.enableSurveillanceCallSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.enableSurveillanceCallSummaryNotChecked)

            isChecked = configuration.enableSurveillanceCall.use
        }
    }

    companion object {
        /**
         * SurveillanceCallBrightnessSetting uses this same string as its dependency, so renaming
         * it here means changing that constant too.
         */
        private const val KEY_SURVEILLANCE_CALL = "enableSurveillanceCall"
    }
}
