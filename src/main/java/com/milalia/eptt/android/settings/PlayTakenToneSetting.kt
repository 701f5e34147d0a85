/*
 * Builds a switch for the default sound profile's taken tone flag. The builder gets that parameter
 * plus a SwitchPreference, whose initial checked state comes from the flag's use value at the
 * moment invoke runs.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class PlayTakenToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.playTakenTone
        // requireContext throws if the fragment is detached, so this builder only works while the
        // settings fragment is attached.
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "playTakenTone"
            title = CommonUtils.getPreferenceString(this, R.string.playTakenToneTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playTakenToneSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playTakenToneSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.playTakenTone.use
        }
    }
}
