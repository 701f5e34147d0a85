/*
 * Builds a 0 to 100 slider for the default sound profile's ring gain. It sets the builder's
 * parameter and SeekBarPreference, and the slider starts at the gain's current use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SeekBarPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class RingGainSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.ringGain
        setting.preference = SeekBarPreference(fragment.requireContext(), null).apply {
            key = "ringGain"
            title = CommonUtils.getPreferenceString(this, R.string.ringGainTitle)
            summary = CommonUtils.getPreferenceString(this, R.string.ringGainSummary)
            // With continuous updates on, the slider saves its value while it is being dragged,
            // not only when it is released.
            updatesContinuously = true
            showSeekBarValue = true
            max = 100
            // Set after max, so the value is clamped into 0..100; a stored 150 would display as
            // 100.
            value = configuration.defaultSoundProfile.ringGain.use
        }
    }
}
