/*
 * Builds a switch bound to configuration.blockPttStartWhenInBackground, with separate summaries
 * for the on and off states. A new SwitchPreference is made on every invoke.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString

internal class BlockPttBackgroundSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    parameter = configuration.blockPttStartWhenInBackground

    preference = SwitchPreference(fragment.requireContext(), null).apply {
        key = "blockPttStartWhenInBackground"
        title = getPreferenceString(R.string.blockPttStartWhenInBackgroundTitle)
        summaryOn = getPreferenceString(R.string.blockPttStartWhenInBackgroundSummaryChecked)
        summaryOff = getPreferenceString(R.string.blockPttStartWhenInBackgroundSummaryNotChecked)
        isChecked = configuration.blockPttStartWhenInBackground.use
        // Visibility follows the parameter's show flag, and isChecked follows its use value. Both
        // are read once when the preference is built.
        isVisible = configuration.blockPttStartWhenInBackground.show
    }
} // BlockPttBackgroundSetting
