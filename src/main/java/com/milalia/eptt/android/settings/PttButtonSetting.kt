/*
 * Builds the PTT button entry as a plain Preference rather than a switch or list. It is bound to
 * the headset sound profile's headsetType parameter.
 */
package com.milalia.eptt.android.settings

import androidx.preference.Preference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.PttSettingClickListener
import app.settings.screen.SettingBuilder
import util.getPreferenceString

internal class PttButtonSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    parameter = configuration.headsetSoundProfile.headsetType

    preference = Preference(fragment.requireContext(), null).apply {
        key = "pttButton"
        title = getPreferenceString(R.string.pttButtonTitle)
        summary = getPreferenceString(R.string.pttButtonSummary)
        // This preference carries no entries or checked state. Taps are handled by a
        // PttSettingClickListener built for this fragment on each invoke.
        setOnPreferenceClickListener(PttSettingClickListener(fragment))
    }
}
