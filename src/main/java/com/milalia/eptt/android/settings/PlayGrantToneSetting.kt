/*
 * Builds a switch for the default sound profile's grant tone flag. The builder holds the parameter
 * alongside the SwitchPreference, which starts checked or unchecked from the flag's use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class PlayGrantToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.playGrantTone
        // The preference is created on the fragment's context, and requireContext throws if the
        // fragment is not attached at this point.
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "playGrantTone"
            title = CommonUtils.getPreferenceString(this, R.string.playGrantToneTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playGrantToneSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playGrantToneSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.playGrantTone.use
        }
    }
}
