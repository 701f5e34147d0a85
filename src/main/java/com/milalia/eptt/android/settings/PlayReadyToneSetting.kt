/*
 * Builds the switch for playing a ready tone in the default sound profile, bound to
 * configuration.defaultSoundProfile.playReadyTone and given a dependency key.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class PlayReadyToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        // The same entry whose use value sets the starting state below.
        s.parameter = configuration.defaultSoundProfile.playReadyTone
        s.preference = SwitchPreference(fragment.requireContext()).apply {
            key = KEY_PLAY_READY_TONE
            title = CommonUtils.getPreferenceString(this, R.string.playReadyTone)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.playReadyToneSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.playReadyToneSummaryNotChecked)

            // The starting checked state comes from the entry's use value.
            isChecked = configuration.defaultSoundProfile.playReadyTone.use
        }
        // Names the key enablePushToReady rather than this switch's own key, playReadyTone.
        s.dependency = KEY_PLAY_READY_TONE_DEPENDENCY
    }

    companion object {
        private const val KEY_PLAY_READY_TONE_DEPENDENCY = "enablePushToReady"
        private const val KEY_PLAY_READY_TONE = "playReadyTone"
    }
}
