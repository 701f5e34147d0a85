/*
 * Builds a 0 to 100 slider for the default sound profile's call volume. It hands the builder both
 * the configuration parameter and the SeekBarPreference, which starts at the parameter's current
 * use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SeekBarPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class CallVolumeSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.callVolume
        // requireContext throws if the fragment is not attached, so this builder must run while
        // the settings fragment is attached.
        setting.preference = SeekBarPreference(fragment.requireContext(), null).apply {
            key = "minimumCallVolume"
            title = CommonUtils.getPreferenceString(this, R.string.minimumCallVolumeTitle)
            summary = CommonUtils.getPreferenceString(this, R.string.minimumCallVolumeSummary)
            showSeekBarValue = true
            max = 100
            // Set after max, so SeekBarPreference clamps it into 0..100; a stored 130 would show
            // as 100.
            value = configuration.defaultSoundProfile.callVolume.use
            updatesContinuously = true
        }
    }
}
