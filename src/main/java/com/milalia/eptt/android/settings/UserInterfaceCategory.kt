/*
 * Builds the user interface category, a titled PreferenceCategory holding the orientation list and
 * then the split-screen lock switch.
 */
package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.CategoryBuilder
import util.getPreferenceString

internal class UserInterfaceCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit by fun CategoryBuilder.() {

    preference = PreferenceCategory(fragment.requireContext(), null).apply {
        title = getPreferenceString(R.string.userInterfaceTitle)
    }

    /**
     * The split-screen switch's enabled state is derived from the orientation value, and both
     * settings are hidden by the same tunable.
     */
    addSetting(AllowedOrientationSetting(fragment = fragment, configuration = configuration))
    addSetting(LockSplitScreenSetting(fragment = fragment, configuration = configuration))
}
