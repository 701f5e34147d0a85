package com.milalia.eptt.android.settings

import android.support.v4.media.b_2
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import com.milalia.eptt.android.settings.dsl.ScreenBuilder
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.util.CommonUtils

/**
 * Adds groups in call order: the three item groups, then Advanced, so ScreenBuilder.items holds
 * them in that sequence.
 */
class SettingsFragmentScreen11(private val fragment: SettingsFragment, private val configuration: Configuration) : (ScreenBuilder) -> Unit {
    override fun invoke(builder: ScreenBuilder): Unit = builder.run {
        onGroupClick = SettingsFragmentScreenClick(fragment)

        addGroup(SettingsFragmentScreenItem2(fragment, configuration))

        addGroup(SettingsFragmentScreenItem3(fragment, configuration))

        addGroup(SettingsFragmentScreenItem4(fragment, configuration))

        // Advanced
        addGroup {
            preference = Preference(fragment.s1(), null).apply {
                G(CommonUtils.getPreferenceString(this, R.string.advanced))
                D(l0.b_2.c_2.b(this.f, R.drawable.ic_advanced_settings))
            }

            // The Advanced categories are added in the order written, so a new category goes where
            // it should appear in that list.
            addCategory(SettingsFragmentAdvancedItem2(fragment, configuration))

            addCategory(SettingsFragmentAdvancedItem3(fragment, configuration))

            addCategory(SettingsFragmentAdvancedItem4(fragment, configuration))

            addCategory(SettingsFragmentAdvancedItem5(fragment, configuration))

            addCategory(SettingsFragmentAdvancedItem6(fragment, configuration))

            addCategory(SettingsFragmentAdvancedItem7(fragment, configuration))

            // Headset sound profile
            addCategory {
                preference = PreferenceCategory(fragment.s1(), null).apply {
                    G(CommonUtils.getPreferenceString(this, R.string.headset_sound_profile))
                }

                addSetting(SettingsFragmentSoundProfileItem2(configuration, fragment))

                // Ready tone, depends on push-to-ready
                addSetting {
                    // Ties this switch to the headset profile's playReadyTone, the same parameter
                    // whose use value is passed to M below.
                    parameter = configuration.headsetSoundProfile.playReadyTone
                    preference = SwitchPreference(fragment.s1(), null).apply {
                        b_2.o(this, "playReadyToneHeadset",
                                this, R.string.playReadyTone,
                                this, R.string.playReadyToneSummaryChecked,
                                this, R.string.playReadyToneSummaryNotChecked
                        )
                        M(configuration.headsetSoundProfile.playReadyTone.use)
                    }
                    // Refers to the string "enablePushToReady" passed for the Satellite
                    // push-to-ready switch below, so renaming either one means changing both.
                    dependency = "enablePushToReady"
                }
            }

            // Satellite
            addCategory {
                preference = PreferenceCategory(fragment.s1(), null).apply {
                    G(CommonUtils.getPreferenceString(this, R.string.satellite))
                }

                // Push-to-ready
                addSetting {
                    // The switch below reads both use and show from this parameter, unlike the
                    // headset ready-tone switch, which reads only use.
                    parameter = configuration.enablePushToReady
                    preference = SwitchPreference(fragment.s1(), null).apply {
                        b_2.o(this, "enablePushToReady",
                                this, R.string.enablePushToReady,
                                this, R.string.enablePushToReadySummaryChecked,
                                this, R.string.enablePushToReadySummaryNotChecked
                        )
                        M(configuration.enablePushToReady.use)
                        H(configuration.enablePushToReady.show)
                    }
                }
            }

            addCategory(SettingsFragmentAdvancedItem10(fragment))
        }
    }
}
