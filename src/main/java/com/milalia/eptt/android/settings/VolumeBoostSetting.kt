/*
 * Builds a 0 to 120 slider for the default sound profile's volume boost, bound to
 * configuration.defaultSoundProfile.volumeBoost; the headset slider repeats the same steps for its
 * own profile.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SeekBarPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class VolumeBoostSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.defaultSoundProfile.volumeBoost
        s.preference = SeekBarPreference(fragment.requireContext()).apply {
            key = KEY_VOLUME_BOOST
            title = CommonUtils.getPreferenceString(this, R.string.volumeBoostTitle)
            summary = CommonUtils.getPreferenceString(this, R.string.volumeBoostSummary)
            showSeekBarValue = true
            updatesContinuously = true
            // Must come before value because SeekBarPreference clamps value to max, so under the
            // default max a stored 115 would become 100.
            max = 120
            value = configuration.defaultSoundProfile.volumeBoost.use
        }
    }

    companion object {
        private const val KEY_VOLUME_BOOST = "volumeBoost"
    }
}
