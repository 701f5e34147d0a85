/*
 * Builds the incoming-call ring time setting. Each invoke binds the builder's parameter to the
 * configured alert ring time and creates a new ListPreference. Its choices pair duration labels
 * with numbers.
 */
package com.milalia.eptt.android.settings

import androidx.preference.ListPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString
import util.setEntriesFromPairs

internal class AlertCallRingTimeSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    parameter = configuration.alertCallRingTime

    /**
     * requireContext throws if the fragment is not attached, so invoke must only run while it is.
     */
    preference = ListPreference(fragment.requireContext(), null).apply {
        key = "alertCallRingTime"
        title = getPreferenceString(R.string.alertCallRingTimeTitle)
        summary = getPreferenceString(R.string.alertCallRingTimeSummary)
        // The configured use value is passed as the current entry. Labels pair with 15 to 60, and
        // the unlimited label pairs with -1.
        setEntriesFromPairs(
            context = context,
            entry = configuration.alertCallRingTime.use,
            entries = arrayOf(
                R.string.fifteenSeconds to 15,
                R.string.twentySeconds to 20,
                R.string.thirtySeconds to 30,
                R.string.fourtyFiveSeconds to 45,
                R.string.sixtySeconds to 60,
                R.string.unlimited to -1
            )
        )
    }
} // AlertCallRingTimeSetting
