package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.CategoryBuilder
import util.getPreferenceString

/**
 * Every invoke builds a fresh PreferenceCategory and five fresh settings, the last the missed-call
 * endless alert switch.
 */
internal class IncomingCallCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit by fun CategoryBuilder.() {

    preference = PreferenceCategory(fragment.requireContext(), null).apply {
        title = getPreferenceString(R.string.incomingCallTitle)
    }

    /**
     * The five settings are added in this order and share the same configuration and fragment.
     */
    addSetting(CallPrioritySetting(configuration = configuration, fragment = fragment))

    addSetting(ForegroundAppSetting(configuration = configuration, fragment = fragment))

    addSetting(WakeDisplayHeadsetSetting(configuration = configuration, fragment = fragment))

    addSetting(AlertCallRingTimeSetting(configuration = configuration, fragment = fragment))

    addSetting(MissedCallEndlessAlertSetting(configuration = configuration, fragment = fragment))
}
