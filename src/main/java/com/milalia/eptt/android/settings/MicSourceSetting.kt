/*
 * Builds a list for choosing the microphone source from the fragment's uiTunables; unlike the
 * other settings here, it sets no parameter on the SettingBuilder and hands changes to a
 * MicSourceChangeListener.
 */
package com.milalia.eptt.android.settings

import androidx.preference.ListPreference
import app.dpad.inject.MicSourceChangeListener
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.syscom.eptt.android.R

class MicSourceSetting(private val fragment: SettingsFragment) :
    (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.preference = ListPreference(fragment.requireContext()).apply {
            key = KEY_MIC_SOURCE
            // Qualified with this@MicSourceSetting because inside apply a bare fragment would
            // resolve to the Preference's own fragment property.
            s.show = this@MicSourceSetting.fragment.uiTunables.tunables.hasMutliMicSource
            title = CommonUtils.getPreferenceString(this, R.string.micSourceTitle)
            summary = CommonUtils.getPreferenceString(this, R.string.micSourceSummary)
            // entries are pairs of (label resource, mic source value)
            CommonUtils.bindEntries(
                this, context, this@MicSourceSetting.fragment.uiTunables.tunables.micSource,
                R.string.mic_source_default to 0,
                R.string.voice_communication to 7
            )
            // Replaces any listener the preference already had.
            onPreferenceChangeListener = MicSourceChangeListener()
        }
    }

    companion object {
        private const val KEY_MIC_SOURCE = "micSourceNonPersistent"
    }
}
