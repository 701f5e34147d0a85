/*
 * Builds a switch for the default sound profile's revoke tone flag. It sets the builder's
 * parameter and preference together, and the switch's starting state is copied from the flag's use
 * value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class PlayRevokeToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.playRevokeTone
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "playRevokeTone"
            title = CommonUtils.getPreferenceString(this, R.string.playRevokeToneTitle)
            // SwitchPreference shows summaryOn while checked and summaryOff while unchecked, so
            // the text follows the toggle without further code.
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playRevokeToneSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playRevokeToneSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.playRevokeTone.use
        }
    }
}
