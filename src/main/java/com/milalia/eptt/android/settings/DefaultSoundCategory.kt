/*
 * Assembles the default sound profile category: a titled header preference plus fourteen settings.
 * Each setting is a Function1 object that fills in one SettingBuilder when the CategoryBuilder
 * invokes it. Every setting receives the same configuration and fragment, so all of them read from
 * one Configuration instance and build their preferences on one fragment context.
 */
package com.milalia.eptt.android.settings

import androidx.preference.PreferenceCategory
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.CategoryBuilder
import app.util.CommonUtils

internal class DefaultSoundCategory(val fragment: SettingsFragment, val configuration: Configuration) :
    Function1<CategoryBuilder, Unit> {
    override fun invoke(builder: CategoryBuilder) {
        // The header uses the same title string as the entry built in DefaultSoundGroup, so the
        // group and its category carry the same label.
        builder.preference = PreferenceCategory(fragment.requireContext(), null).apply {
            title = CommonUtils.getPreferenceString(this, R.string.default_sound_profile)
        }
        // Settings reach the builder in exactly this call order: the ring settings first, then
        // call volume, tone gain and the tone switches. Moving a call changes where that setting
        // sits in the sequence given to the builder.
        with(builder) {
            addSetting(RingGainSetting(configuration, fragment))
            addSetting(RingOnIncomingCallSetting(configuration, fragment))
            addSetting(VibrateOnIncomingCallSetting(configuration, fragment))
            addSetting(CallVolumeSetting(configuration, fragment))
            addSetting(ToneGainSetting(configuration, fragment))
            addSetting(PlayGrantToneSetting(configuration, fragment))
            addSetting(VibrateOnGrantSetting(configuration, fragment))
            addSetting(PlayTakenToneSetting(configuration, fragment))
            addSetting(PlayIdleToneSetting(configuration, fragment))
            addSetting(PlayDenyToneSetting(configuration, fragment))
            addSetting(PlayRevokeToneSetting(configuration, fragment))
            addSetting(PlayCallLostToneSetting(configuration, fragment))
            addSetting(PlayBusyBonkSetting(configuration, fragment))
            addSetting(PlayChannelSoundsSetting(configuration, fragment))
        }
    }
}
