package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import app.settings.screen.CategoryBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

/**
 * Builds the incoming-call category: a titled PreferenceCategory whose only setting is the
 * missed-call endless alert switch.
 */
class IncomingCallCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit {
    override fun invoke(c: CategoryBuilder) {
        c.preferenceCategory = PreferenceCategory(fragment.s1()).apply {
            title = CommonUtils.getPreferenceString(this, R.string.incomingCallTitle)
        }

        c += MissedCallEndlessAlertSetting(configuration, fragment)
    }
}
