/*
 * Builds the allowed screen orientation list setting on each invoke. It is bound to
 * configuration.allowedScreenOrientations and given that parameter's current use value as its
 * entry.
 */
package com.milalia.eptt.android.settings

import androidx.preference.ListPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString
import util.setEntriesFromPairs

internal class AllowedOrientationSetting(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    /**
     * Hidden when the UI tunables ask to hide orientation settings. LockSplitScreenSetting uses
     * the same test.
     */
    show = !fragment.uiTunables.hideOrientationSettings()

    parameter = configuration.allowedScreenOrientations

    preference = ListPreference(fragment.requireContext(), null).apply {
        key = "allowedScreenOrientation"
        title = getPreferenceString(R.string.allowedScreenOrientationTitle)
        summary = getPreferenceString(R.string.allowedScreenOrientationSummary)
        // Value 1 pairs with the portrait label and 2 with landscape. LockSplitScreenSetting
        // enables itself only when this value is 2.
        setEntriesFromPairs(context, configuration.allowedScreenOrientations.use,
            arrayOf(
                R.string.portrait to 1,
                R.string.landscape to 2
            )
        )
    }
}
