/*
 * Builds a 0 to 100 brightness slider for surveillance calls, bound to
 * configuration.surveillanceCallBrightness, with show set to false in restricted mode and with the
 * surveillance switch's key as its dependency.
 */
package com.milalia.eptt.android.settings

import androidx.preference.SeekBarPreference
import app.settings.screen.SettingBuilder
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R

class SurveillanceCallBrightnessSetting(
    private val configuration: Configuration,
    private val fragment: SettingsFragment
) : (SettingBuilder) -> Unit {
    override fun invoke(s: SettingBuilder) {
        s.parameter = configuration.surveillanceCallBrightness
        s.show = !fragment.uiTunables.isRestricted()
        s.preference = SeekBarPreference(fragment.requireContext()).apply {
            key = KEY_SURVEILLANCE_CALL_BRIGHTNESS
            title = CommonUtils.getPreferenceString(this, R.string.surveillanceCallBrightnessTitle)
            summary = CommonUtils.getPreferenceString(this, R.string.surveillanceCallBrightnessSummary)
            showSeekBarValue = true
            // Value changes are reported while the thumb is dragged, not only when it is released.
            updatesContinuously = true
            // Equals SeekBarPreference's default max, so a stored value above 100, such as 150, is
            // clamped to 100 when it is assigned below.
            max = 100
            value = configuration.surveillanceCallBrightness.use
        }
        s.dependency = KEY_SURVEILLANCE_CALL_BRIGHTNESS_DEPENDENCY
    }

    companion object {
        /**
         * Same string as the key of EnableSurveillanceCallSetting's switch.
         */
        private const val KEY_SURVEILLANCE_CALL_BRIGHTNESS_DEPENDENCY = "enableSurveillanceCall"
        private const val KEY_SURVEILLANCE_CALL_BRIGHTNESS = "surveillanceCallBrightness"
    }
}
