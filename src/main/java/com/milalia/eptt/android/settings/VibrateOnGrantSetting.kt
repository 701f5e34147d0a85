/*
 * Builds a switch for the default sound profile's vibrate-on-grant flag. The builder gets the
 * parameter and a SwitchPreference, whose starting state copies that flag's use value.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import app.util.CommonUtils

internal class VibrateOnGrantSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : Function1<SettingBuilder, Unit> {
    override fun invoke(setting: SettingBuilder) {
        setting.parameter = configuration.defaultSoundProfile.vibrateOnGrant
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // runs only during setup of an attached settings fragment.
        setting.preference = SwitchPreference(fragment.requireContext(), null).apply {
            key = "vibrateOnGrant"
            title = CommonUtils.getPreferenceString(this, R.string.vibrateOnGrant)
            summaryOn = CommonUtils.getPreferenceString(this, R.string.vibrateOnGrantSummaryChecked)
            summaryOff = CommonUtils.getPreferenceString(this, R.string.vibrateOnGrantSummaryNotChecked)
            isChecked = configuration.defaultSoundProfile.vibrateOnGrant.use
        }
    }
}
