/*
 * Builds a switch for the default sound profile's channel sounds flag. The builder is given both
 * the parameter and the SwitchPreference, and the switch's initial state mirrors that parameter's
 * use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class PlayChannelSoundsSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.playChannelSounds
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "playChannelSounds"
            title = CommonUtils.getPreferenceString(this, R.string.playChannelSoundsTitle)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playChannelSoundsSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playChannelSoundsSummaryNotChecked)
            // The value is read once, when invoke runs, so a configuration change made after this
            // point is not reflected here.
            isChecked = configuration.defaultSoundProfile.playChannelSounds.use
        }
    }
}
