/*
 * Builds a switch setting bound to configuration.foregroundAppOnIncomingCall. It creates a fresh
 * SwitchPreference on each invoke, with summaries for both states.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.SettingBuilder
import util.getPreferenceString

internal class ForegroundAppSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit by fun SettingBuilder.() {

    parameter = configuration.foregroundAppOnIncomingCall

    preference = SwitchPreference(fragment.requireContext(), null).apply {
        key = "foregroundAppOnIncomingCall"
        title = getPreferenceString(R.string.foregroundAppOnCallTitle)
        summaryOn = getPreferenceString(R.string.foregroundAppOnCallSummaryChecked)
        summaryOff = getPreferenceString(R.string.foregroundAppOnCallSummaryNotChecked)
        // The initial checked state mirrors the configured use value at the moment the preference
        // is built.
        isChecked = configuration.foregroundAppOnIncomingCall.use
    }
}
