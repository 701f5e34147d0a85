/*
 * Builds a switch for the idle tone in the default sound profile. A new SwitchPreference is
 * created on each invoke, with summaries for both states.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString

internal class PlayIdleToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    /**
     * The parameter is nested in defaultSoundProfile, like PlayDenyToneSetting. isChecked below
     * reads this same field's use value.
     */
    parameter = configuration.defaultSoundProfile.playIdleTone

    preference = SwitchPreference(fragment.requireContext(), null).apply {
        key = "playIdleTone"
        title = getPreferenceString(R.string.playIdleToneTitle)
        summaryOn = getPreferenceString(R.string.playIdleToneSummaryChecked)
        summaryOff = getPreferenceString(R.string.playIdleToneSummaryNotChecked)
        isChecked = configuration.defaultSoundProfile.playIdleTone.use
    }
} // PlayIdleToneSetting
