package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import app.settings.screen.CategoryBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class BluetoothCategory(
    private val fragment: SettingsFragment,
    private val configuration: Configuration
) : (CategoryBuilder) -> Unit {
    override fun invoke(c: CategoryBuilder) {
        c.preference = PreferenceCategory(fragment.requireContext()).apply {
            title = CommonUtils.getPreferenceString(this, R.string.bluetoothCategoryTitle)
        }

        // This is the only setting here, and it sets no show flag, so nothing in this category
        // checks restricted mode.
        c.addSetting(BluetoothAlwaysOnSetting(configuration, fragment))
    }
}
