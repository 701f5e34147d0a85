/*
 * Builds an on/off switch bound to the headset sound profile's deny-tone flag rather than the
 * default profile's. The switch starts from the flag's current use value and shows the checked or
 * unchecked summary to match.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class HeadsetPlayDenyToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.headsetSoundProfile.playDenyTone
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            // The key carries a Headset suffix, as the idle-tone headset switch does.
            key = "playDenyToneHeadset"
            title = CommonUtils.getPreferenceString(this, R.string.playDenyToneTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playDenyToneSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playDenyToneSummaryNotChecked)
            isChecked = configuration.headsetSoundProfile.playDenyTone.use
        }
    }
}
