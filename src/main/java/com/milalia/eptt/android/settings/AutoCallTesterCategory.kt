/*
 * Builds a settings category holding a single preference that starts the automatic call test. The
 * preference is visible only once the application state reaches a threshold, and its clicks go to
 * an AutoCallTestClickListener bound to the owning fragment.
 */
package com.milalia.eptt.android.settings

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.milalia.eptt.android.PttAppMain
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.settings.AutoCallTestClickListener
import app.settings.screen.CategoryBuilder
import com.milalia.eptt.android.settings.dsl.setting

/**
 * As a function of CategoryBuilder, invoke does all the work and fills the builder it is given.
 */
internal class AutoCallTesterCategory(
    private val fragment: SettingsFragment,
) : (CategoryBuilder) -> Unit {
    override fun invoke(group: CategoryBuilder) {
        group.preference = PreferenceCategory(fragment.requireContext(), null)
        group.setting {
            // Only shown when the app state has reached level 6 or higher
            show = ((fragment.activity?.application as? PttAppMain)?.state ?: 0) >= 6
            Debugger.w("SF", StringBuilder().append("autoCallTester show=").append(show).append(" activity=").append(fragment.activity).toString())
            preference = Preference(fragment.requireContext(), null).apply {
                title = context.getString(R.string.act_title)
                onPreferenceClickListener = AutoCallTestClickListener(this@AutoCallTesterCategory.fragment)
            }
        }
    }
}
