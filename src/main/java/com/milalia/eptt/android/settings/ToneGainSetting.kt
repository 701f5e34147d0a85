/*
 * Builds a 0 to 100 slider for the default sound profile's tone gain. It mirrors RingGainSetting,
 * but binds to toneGain, with the slider starting at that parameter's use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SeekBarPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class ToneGainSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.toneGain
        setting.preference = SeekBarPreference(fragment.requireContext(), null).apply {
            key = "toneGain"
            title = CommonUtils.getPreferenceString(this, R.string.toneGainTitle)
            summary = CommonUtils.getPreferenceString(this, R.string.toneGainSummary)
            // The slider saves its value while it is being dragged, not only on release.
            updatesContinuously = true
            showSeekBarValue = true
            max = 100
            // Assigned after max, so the value is clamped into 0..100; a stored value of -5 would
            // show as 0.
            value = configuration.defaultSoundProfile.toneGain.use
        }
    }
}
