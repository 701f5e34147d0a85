package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.CategoryBuilder
import util.getPreferenceString

/**
 * Each invoke builds, in this order, new PTT button, background-blocking and soft PTT settings
 * inside a fresh category. The soft PTT switch is hidden in restricted mode.
 */
internal class PttCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit by fun CategoryBuilder.() {

    preference = PreferenceCategory(fragment.requireContext(), null).apply {
        title = getPreferenceString(R.string.ptt)
    }

    addSetting(PttButtonSetting(configuration = configuration, fragment = fragment))
    addSetting(BlockPttBackgroundSetting(configuration = configuration, fragment = fragment))
    addSetting(DisableSoftPttSetting(configuration = configuration, fragment = fragment))
}
