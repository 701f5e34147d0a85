package com.milalia.eptt.android.settings

import android.support.v4.media.b_2
import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class DisableSoftPttSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.disableSoftPtt
        // Hidden whenever uiTunables reports restricted mode. The parameter and preference are
        // still assigned.
        s.isShown = !fragment.uiTunables.isRestricted()
        s.preference = SwitchPreference(fragment.s1()).apply {
            b_2.o(this, KEY_DISABLE_SOFT_PTT, this, R.string.disableSoftPttTitle,
                    this, R.string.disableSoftPttSummaryChecked,
                    this, R.string.disableSoftPttSummaryNotChecked)

            // Checked state mirrors disableSoftPtt.use at the time invoke runs.
            isChecked = configuration.disableSoftPtt.use
        }
    }

    companion object {
        private const val KEY_DISABLE_SOFT_PTT = "disableSoftPtt"
    }
}
