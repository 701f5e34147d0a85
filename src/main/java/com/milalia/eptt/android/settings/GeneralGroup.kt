/*
 * Builds the General settings group. It has its own header preference with a key, title and icon,
 * followed by the incoming call, PTT and user interface categories, which all share this fragment
 * and configuration.
 */
package com.milalia.eptt.android.settings

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.GroupBuilder
import util.getPreferenceString

internal class GeneralGroup(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (GroupBuilder) -> Unit by fun GroupBuilder.() {

    preference = Preference(fragment.requireContext(), null).apply {
        key = "general"
        title = getPreferenceString(R.string.general)
        icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_app_settings_alt_24)
    }

    /**
     * Each category is a new instance built from the same fragment and configuration. The call
     * order is the order in which they are added.
     */
    addCategory(IncomingCallCategory(fragment = fragment, configuration = configuration))
    addCategory(PttCategory(fragment = fragment, configuration = configuration))
    addCategory(UserInterfaceCategory(fragment = fragment, configuration = configuration))
}
