package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import app.settings.screen.CategoryBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

/**
 * Builds the PTT category. Its one setting, the soft PTT switch, is hidden in restricted mode.
 */
class PttCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit {
    override fun invoke(c: CategoryBuilder) {
        c.preferenceCategory = PreferenceCategory(fragment.s1()).apply {
            title = CommonUtils.getPreferenceString(this, R.string.ptt)
        }
        c += DisableSoftPttSetting(configuration, fragment)
    }
}
