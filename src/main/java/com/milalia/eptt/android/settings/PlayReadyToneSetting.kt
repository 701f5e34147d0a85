package com.milalia.eptt.android.settings

import android.support.v4.media.b_2
import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class PlayReadyToneSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        // Bound to the default sound profile's playReadyTone, not the headset profile.
        s.parameter = configuration.defaultSoundProfile.playReadyTone
        s.preference = SwitchPreference(fragment.s1()).apply {
            b_2.o(this, KEY_PLAY_READY_TONE, this, R.string.playReadyTone,
                    this, R.string.playReadyToneSummaryChecked,
                    this, R.string.playReadyToneSummaryNotChecked)

            isChecked = configuration.defaultSoundProfile.playReadyTone.use
        }
        // Ties this switch to the preference keyed "enablePushToReady". That key must match
        // exactly for the link to hold.
        s.dependency = KEY_PLAY_READY_TONE_DEPENDENCY
    }

    companion object {
        private const val KEY_PLAY_READY_TONE_DEPENDENCY = "enablePushToReady"
        private const val KEY_PLAY_READY_TONE = "playReadyTone"
    }
}
