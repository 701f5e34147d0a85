/*
 * Fills a ScreenBuilder with the settings screen's groups when invoked: general, default sound and
 * headset sound groups, then an Advanced group built inline. Group clicks go to a GroupToggle for
 * the fragment. The Advanced group mixes prebuilt categories with two inline ones: a headset sound
 * profile category and a Satellite category. The Satellite category's push-to-ready switch is the
 * dependency of the headset ready-tone switch. Every preference is created from the fragment's
 * requireContext, so invoke must run while the fragment is attached, or requireContext throws.
 */
package com.milalia.eptt.android.settings

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import com.milalia.eptt.android.settings.dsl.ScreenBuilder
import com.milalia.eptt.android.settings.dsl.category
import com.milalia.eptt.android.settings.dsl.setting
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.util.CommonUtils

class SettingsScreenGroups(private val fragment: SettingsFragment, private val configuration: Configuration) : (ScreenBuilder) -> Unit {
    /**
     * run makes the builder the receiver, so onGroupClick, addGroup and the nested DSL calls all
     * act on it.
     */
    override fun invoke(builder: ScreenBuilder): Unit = builder.run {
        onGroupClick = GroupToggle(fragment)

        addGroup(GeneralGroup(fragment, configuration))

        addGroup(DefaultSoundGroup(fragment, configuration))

        addGroup(HeadsetSoundGroup(fragment, configuration))

        // Advanced
        addGroup {
            // This preference is the Advanced group's clickable entry; ScreenBuilder.addGroup
            // attaches the group click listener to it once the block has run.
            preference = Preference(fragment.requireContext(), null).apply {
                title = CommonUtils.getPreferenceString(this, R.string.advanced)
                // context is the new preference's own context, taken from the fragment above.
                icon = ContextCompat.getDrawable(context, R.drawable.ic_advanced_settings)
            }

            addCategory(InCallCategory(fragment, configuration))

            addCategory(DndCategory(fragment, configuration))

            addCategory(BluetoothCategory(fragment, configuration))

            addCategory(DefaultSoundProfileCategory(fragment, configuration))

            // Headset sound profile
            category {
                preference = PreferenceCategory(fragment.requireContext(), null).apply {
                    title = CommonUtils.getPreferenceString(this, R.string.headset_sound_profile)
                }

                addSetting(HeadsetVolumeBoostSetting(configuration, fragment))

                // Ready tone, depends on push-to-ready
                setting {
                    // Ties this switch to the headset profile's playReadyTone, the same parameter
                    // whose use value is set as its checked state below.
                    parameter = configuration.headsetSoundProfile.playReadyTone
                    preference = SwitchPreference(fragment.requireContext(), null).apply {
                        key = "playReadyToneHeadset"
                        title = CommonUtils.getPreferenceString(this, R.string.playReadyTone)
                        summaryOn = CommonUtils.getPreferenceString(this, R.string.playReadyToneSummaryChecked)
                        summaryOff = CommonUtils.getPreferenceString(this, R.string.playReadyToneSummaryNotChecked)
                        isChecked = configuration.headsetSoundProfile.playReadyTone.use
                    }
                    // This must equal the key of the push-to-ready switch in the Satellite
                    // category; a mismatch breaks the link between the two switches.
                    dependency = "enablePushToReady"
                }
            }

            // Satellite
            category {
                preference = PreferenceCategory(fragment.requireContext(), null).apply {
                    title = CommonUtils.getPreferenceString(this, R.string.satellite)
                }

                // Push-to-ready
                setting {
                    parameter = configuration.enablePushToReady
                    preference = SwitchPreference(fragment.requireContext(), null).apply {
                        key = "enablePushToReady"
                        title = CommonUtils.getPreferenceString(this, R.string.enablePushToReady)
                        summaryOn = CommonUtils.getPreferenceString(this, R.string.enablePushToReadySummaryChecked)
                        summaryOff = CommonUtils.getPreferenceString(this, R.string.enablePushToReadySummaryNotChecked)
                        isChecked = configuration.enablePushToReady.use
                        // Unlike the ready-tone switch, this switch also takes its visibility from
                        // the parameter's show flag.
                        isVisible = configuration.enablePushToReady.show
                    }
                }
            }

            // Unlike the other categories, this one is built from the fragment alone, without the
            // configuration.
            addCategory(AutoCallTesterCategory(fragment))
        }
    }
}
