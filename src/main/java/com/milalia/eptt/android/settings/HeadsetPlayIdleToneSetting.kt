/*
 * Builds an on/off switch bound to the headset sound profile's idle-tone flag, not the default
 * profile's. The builder gets the parameter and the SwitchPreference, whose initial state copies
 * the flag's use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class HeadsetPlayIdleToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.headsetSoundProfile.playIdleTone
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "playIdleToneHeadset"
            title = CommonUtils.getPreferenceString(this, R.string.playIdleToneTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playIdleToneSummaryChecked)
            // SwitchPreference shows summaryOn while checked and summaryOff otherwise, so both
            // strings must be set.
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playIdleToneSummaryNotChecked)
            isChecked = configuration.headsetSoundProfile.playIdleTone.use
        }
    }
}
