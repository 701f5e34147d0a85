/*
 * Builds the split-screen slider lock switch, bound to configuration.lockSplitScreenSlider. It is
 * hidden by the same tunable as the orientation list, and its enabled state depends on the chosen
 * orientation.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString

internal class LockSplitScreenSetting(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    show = !fragment.uiTunables.hideOrientationSettings()

    parameter = configuration.lockSplitScreenSlider

    preference = SwitchPreference(fragment.requireContext(), null).apply {
        key = "lockSplitScreenSlider"
        title = getPreferenceString(R.string.lockSplitScreenTitle)
        summaryOn = getPreferenceString(R.string.lockSplitScreenSummaryChecked)
        summaryOff = getPreferenceString(R.string.lockSplitScreenSummaryNotChecked)
        // Checked and enabled states are read once per invoke. For example, an orientation value
        // of 1 leaves the switch disabled, while 2 enables it.
        isChecked = configuration.lockSplitScreenSlider.use
        // Only enabled while the landscape orientation is selected
        isEnabled = configuration.allowedScreenOrientations.use == 2
    }
}
