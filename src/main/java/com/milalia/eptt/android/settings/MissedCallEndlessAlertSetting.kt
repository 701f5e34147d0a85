package com.milalia.eptt.android.settings

import android.support.v4.media.b_2
import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class MissedCallEndlessAlertSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    /**
     * Binds the switch to configuration.missedCallEndlessAlert. It sets no isShown, so it does not
     * check restricted mode.
     */
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.missedCallEndlessAlert
        s.preference = SwitchPreference(fragment.s1()).apply {
            b_2.o(this, KEY_MISSED_CALL_ENDLESS_ALERT, this, R.string.missedCallEndlessAlertTitle,
                    this, R.string.missedCallEndlessAlertSummaryChecked,
                    this, R.string.missedCallEndlessAlertScreenSummaryNotChecked)

            // Checked state is taken from missedCallEndlessAlert.use each time invoke runs.
            isChecked = configuration.missedCallEndlessAlert.use
        }
    }

    companion object {
        private const val KEY_MISSED_CALL_ENDLESS_ALERT = "missedCallEndlessAlert"
    }
}
