/*
 * Builds a switch for the default sound profile's ring-on-incoming-call flag. The builder receives
 * the parameter and the SwitchPreference, which starts checked when the flag's use value is true
 * and shows the matching summary.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class RingOnIncomingCallSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.ringOnIncomingCall
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "ringOnIncomingCall"
            // The title string id has no Title suffix, unlike most settings in this package, so
            // search for this exact id when editing the text.
            title = CommonUtils.getPreferenceString(this, R.string.ringOnIncomingCall)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.ringOnIncomingCallSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.ringOnIncomingCallSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.ringOnIncomingCall.use
        }
    }
}
