package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import app.settings.screen.CategoryBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class DndCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit {
    override fun invoke(c: CategoryBuilder) {
        c.preference = PreferenceCategory(fragment.requireContext()).apply {
            title = CommonUtils.getPreferenceString(this, R.string.dnd)
        }

        // Each DND switch also needs its own show flag and FK_ALLOW_DND. The category itself is
        // added without either check.
        c.addSetting(ActivateDndInSilentModeSetting(configuration, fragment))
        c.addSetting(ActivateDndInVibrateModeSetting(configuration, fragment))
    }
}
