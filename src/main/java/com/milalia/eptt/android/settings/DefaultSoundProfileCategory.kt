/*
 * Groups sound settings under a default sound profile heading: invoke sets the category title,
 * then adds the volume boost slider, the mic source list and the ready tone switch, in that order.
 */
package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import app.settings.screen.CategoryBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class DefaultSoundProfileCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit {
    override fun invoke(c: CategoryBuilder) {
        c.preference = PreferenceCategory(fragment.requireContext()).apply {
            title = CommonUtils.getPreferenceString(this, R.string.default_sound_profile)
        }

        c.addSetting(VolumeBoostSetting(configuration, fragment))
        // Takes only the fragment, because this setting reads the fragment's uiTunables rather
        // than the configuration.
        c.addSetting(MicSourceSetting(fragment))
        c.addSetting(PlayReadyToneSetting(configuration, fragment))
    }
}
