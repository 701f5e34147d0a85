/*
 * Builds the incoming call priority list setting. Each invoke binds the builder to
 * configuration.callPriority and creates a ListPreference whose entries are string resources
 * paired with integer codes.
 */
package com.milalia.eptt.android.settings

import androidx.preference.ListPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString
import util.setEntriesFromPairs

internal class CallPrioritySetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    parameter = configuration.callPriority

    preference = ListPreference(fragment.requireContext(), null).apply {
        key = "callPriority"
        title = getPreferenceString(R.string.callPriorityTitle)
        summary = getPreferenceString(R.string.callPrioritySummary)
        // Codes run from 0 to 3 in the order no action, PTT, voice, current. The configured use
        // value is passed as the entry, so a value of 2 corresponds to the voice label.
        setEntriesFromPairs(
            context = context,
            entry = configuration.callPriority.use,
            entries = arrayOf(
                R.string.noAction to 0,
                R.string.ptt to 1,
                R.string.voice to 2,
                R.string.current to 3
            )
        )
    }
}
