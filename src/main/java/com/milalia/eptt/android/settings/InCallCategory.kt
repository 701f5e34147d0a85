/*
 * Groups the in-call settings: invoke titles the category, then adds the surveillance call switch
 * and, after it, the brightness slider whose dependency key names that switch.
 */
package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import app.settings.screen.CategoryBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class InCallCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit {
    override fun invoke(c: CategoryBuilder) {
        c.preference = PreferenceCategory(fragment.requireContext()).apply {
            title = CommonUtils.getPreferenceString(this, R.string.in_call)
        }

        // Both setting instances share the same configuration and fragment.
        c.addSetting(EnableSurveillanceCallSetting(configuration, fragment))
        c.addSetting(SurveillanceCallBrightnessSetting(configuration, fragment))
    }
}
