/*
 * Builds a switch titled with the wake-display-at-call-start strings and bound to the headset
 * sound profile's wakeLock parameter. Each invoke makes a new SwitchPreference.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString

internal class WakeDisplayHeadsetSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    /**
     * This parameter lives in headsetSoundProfile, not in the defaultSoundProfile used by the tone
     * switches. isChecked reads its use value when the preference is built.
     */
    parameter = configuration.headsetSoundProfile.wakeLock

    preference = SwitchPreference(fragment.requireContext(), null).apply {
        key = "wakeDisplayAtCallStartHeadset"
        title = getPreferenceString(R.string.wakeDisplayAtCallStartTitle)
        summaryOn = getPreferenceString(R.string.wakeDisplayAtCallStartSummaryChecked)
        summaryOff = getPreferenceString(R.string.wakeDisplayAtCallStartSummaryNotChecked)
        isChecked = configuration.headsetSoundProfile.wakeLock.use
    }
} // WakeDisplayHeadsetSetting
