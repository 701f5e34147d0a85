/*
 * Builds a switch for the deny tone in the default sound profile. A new SwitchPreference is
 * created on each invoke, with summaries for both states.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString

internal class PlayDenyToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    /**
     * The parameter is nested in defaultSoundProfile rather than at the top level of the
     * configuration. isChecked below reads this same field's use value.
     */
    parameter = configuration.defaultSoundProfile.playDenyTone

    preference = SwitchPreference(fragment.requireContext(), null).apply {
        key = "playDenyTone"
        title = getPreferenceString(R.string.playDenyToneTitle)
        summaryOn = getPreferenceString(R.string.playDenyToneSummaryChecked)
        summaryOff = getPreferenceString(R.string.playDenyToneSummaryNotChecked)
        isChecked = configuration.defaultSoundProfile.playDenyTone.use
    }
} // PlayDenyToneSetting
