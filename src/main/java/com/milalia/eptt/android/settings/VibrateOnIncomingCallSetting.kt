/*
 * Builds a switch for the default sound profile's vibrate-on-incoming-call flag. It pairs the
 * parameter with a SwitchPreference on the builder, and the switch starts from the flag's use
 * value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class VibrateOnIncomingCallSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.vibrateOnIncomingCall
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "vibrateOnIncomingCall"
            title = CommonUtils.getPreferenceString(this, R.string.vibrateOnIncomingCall)
            // SwitchPreference shows summaryOn while checked and summaryOff otherwise, so toggling
            // swaps the text with no listener needed here.
            summaryOn = CommonUtils.getPreferenceString(this, R.string.vibrateOnIncomingCallSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.vibrateOnIncomingCallSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.vibrateOnIncomingCall.use
        }
    }
}
