/*
 * Builds a switch for the default sound profile's call-lost tone flag. It pairs that parameter
 * with a SwitchPreference, whose initial state is read from the parameter's use value when invoke
 * runs.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class PlayCallLostToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.playCallLostTone
        // requireContext throws IllegalStateException if the fragment is detached, so this must
        // run while the settings fragment is attached.
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "playCallLostTone"
            title = CommonUtils.getPreferenceString(this, R.string.playCallLostTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playCallLostSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playCallLostSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.playCallLostTone.use
        }
    }
}
