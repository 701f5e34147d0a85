/*
 * Builds a 0 to 120 slider for the headset sound profile's volume boost, bound to
 * configuration.headsetSoundProfile.volumeBoost.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SeekBarPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class HeadsetVolumeBoostSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.headsetSoundProfile.volumeBoost
        s.preference = SeekBarPreference(fragment.requireContext()).apply {
            key = KEY_VOLUME_BOOST_HEADSET
            title = CommonUtils.getPreferenceString(this, R.string.volumeBoostTitle)
            summary = CommonUtils.getPreferenceString(this, R.string.volumeBoostSummary)
            showSeekBarValue = true
            updatesContinuously = true
            // Set before value because SeekBarPreference clamps value to max; under the default
            // max of 100, a stored 110 would show as 100.
            max = 120
            value = configuration.headsetSoundProfile.volumeBoost.use
        }
    }

    companion object {
        /**
         * Differs from volumeBoost, which is the key of the default profile's slider.
         */
        private const val KEY_VOLUME_BOOST_HEADSET = "volumeBoostHeadset"
    }
}
