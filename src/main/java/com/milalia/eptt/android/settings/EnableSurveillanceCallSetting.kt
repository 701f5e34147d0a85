package com.milalia.eptt.android.settings

import android.support.v4.media.b_2
import androidx.preference.SwitchPreference
import app.settings.screen.SettingBuilder
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class EnableSurveillanceCallSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.enableSurveillanceCall
        // Hidden in restricted mode, which is the same test the brightness bar uses.
        s.isShown = !fragment.uiTunables.isRestricted()
        s.preference = SwitchPreference(fragment.s1()).apply {
            b_2.o(this, KEY_SURVEILLANCE_CALL, this, R.string.enableSurveillanceCallTitle,
                    this, R.string.enableSurveillanceCallSummaryChecked,
                    this, R.string.enableSurveillanceCallSummaryNotChecked)

            isChecked = configuration.enableSurveillanceCall.use
        }
    }

    companion object {
        /**
         * SurveillanceCallBrightnessSetting uses this same string as its dependency. Renaming it
         * in only one place breaks that link.
         */
        private const val KEY_SURVEILLANCE_CALL = "enableSurveillanceCall"
    }
}
