/*
 * Builds a switch for the default sound profile's busy bonk flag. The builder receives the
 * parameter and the SwitchPreference, which starts checked when the flag's use value is true and
 * shows summaryOn or summaryOff to match.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class PlayBusyBonkSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.playBusyBonk
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            // The key "playBusyBonkTone" differs from the field name, so any lookup of this
            // preference by key must use this exact string.
            key = "playBusyBonkTone"
            title = CommonUtils.getPreferenceString(this, R.string.playBusyBonkTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playBusyBonkSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playBusyBonkSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.playBusyBonk.use
        }
    }
}
