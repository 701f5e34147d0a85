/*
 * Builds the headset sound profile group: a top-level entry preference plus a nested category of
 * settings. Each setting pairs a parameter from configuration.headsetSoundProfile with a seek bar
 * or switch preference, and that preference's starting value is read from the same parameter's use
 * value. The whole group is hidden when the UI tunables say to ignore the wired headset. Two of
 * the settings are built by separate setting classes, not inline blocks. The rest follow one
 * pattern: seek bars for the gain and volume levels, switches for the on/off tones and vibration.
 */
package com.milalia.eptt.android.settings

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.GroupBuilder
import app.util.CommonUtils
import com.milalia.eptt.android.settings.dsl.category
import com.milalia.eptt.android.settings.dsl.setting

/**
 * Invoked with a GroupBuilder. The configuration supplies both the parameter bound to each setting
 * and the value each preference starts at.
 */
internal class HeadsetSoundGroup(
    private val fragment: SettingsFragment,
    private val configuration: Configuration,
) : (GroupBuilder) -> Unit {
    override fun invoke(group: GroupBuilder) {
        // Negates the tunable: ignoreWiredHeadset true gives show false, and the entry and its
        // category are hidden; false shows them.
        group.show = !fragment.uiTunables.tunables.ignoreWiredHeadset
        group.preference = Preference(fragment.requireContext(), null).apply {
            // This entry key has no Headset suffix, while every per-setting key below ends in
            // Headset.
            key = "headsetSound"
            title = CommonUtils.getString(this, R.string.headset_sound_profile)
            icon = context.getDrawable(R.drawable.baseline_headset_white_18dp)
        }
        group.category {
            // The category carries the same title string as the entry preference above.
            preference = PreferenceCategory(fragment.requireContext(), null).apply {
                title = CommonUtils.getString(this, R.string.headset_sound_profile)
            }
            setting {
                // Each block sets parameter and preference together. The preference's initial
                // value comes from this same parameter's use, so the two start in agreement.
                parameter = configuration.headsetSoundProfile.ringGain
                preference = SeekBarPreference(fragment.requireContext(), null).apply {
                    key = "ringGainHeadset"
                    title = CommonUtils.getString(this, R.string.ringGainTitle)
                    summary = CommonUtils.getString(this, R.string.ringGainSummary)
                    showSeekBarValue = true
                    // With updatesContinuously true, the seek bar saves its value while being
                    // dragged, not only on release.
                    updatesContinuously = true
                    // The range runs 0..100, because SeekBarPreference's minimum defaults to 0.
                    // SeekBarPreference clamps a stored use outside that range, so 150 would show
                    // as 100.
                    max = 100
                    value = configuration.headsetSoundProfile.ringGain.use
                }
            }

            setting {
                parameter = configuration.headsetSoundProfile.ringOnIncomingCall
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "ringOnIncomingCallHeadset"
                    title = CommonUtils.getString(this, R.string.ringOnIncomingCall)
                    // The switch shows summaryOn when checked and summaryOff when unchecked, so
                    // the summary follows the parameter's use value.
                    summaryOn = CommonUtils.getString(this, R.string.ringOnIncomingCallSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.ringOnIncomingCallSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.ringOnIncomingCall.use
                }
            }

            setting {
                parameter = configuration.headsetSoundProfile.vibrateOnIncomingCall
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "vibrateOnIncomingCallHeadset"
                    title = CommonUtils.getString(this, R.string.vibrateOnIncomingCall)
                    summaryOn = CommonUtils.getString(this, R.string.vibrateOnIncomingCallSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.vibrateOnIncomingCallSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.vibrateOnIncomingCall.use
                }
            }

            setting {
                // The parameter is callVolume, but the key is minimumCallVolumeHeadset. Anything
                // that looks this preference up by key must use that string, not the parameter
                // name.
                parameter = configuration.headsetSoundProfile.callVolume
                preference = SeekBarPreference(fragment.requireContext(), null).apply {
                    key = "minimumCallVolumeHeadset"
                    title = CommonUtils.getString(this, R.string.minimumCallVolumeTitle)
                    summary = CommonUtils.getString(this, R.string.minimumCallVolumeSummary)
                    updatesContinuously = true
                    // Like the ring gain bar, this bar runs 0..100. A use value above 100 is
                    // clamped when assigned on the next line.
                    max = 100
                    value = configuration.headsetSoundProfile.callVolume.use
                    showSeekBarValue = true
                }
            }

            setting {
                parameter = configuration.headsetSoundProfile.toneGain
                // Same seek-bar pattern as ring gain, bound to toneGain with the same 0..100 range
                // and continuous updates.
                preference = SeekBarPreference(fragment.requireContext(), null).apply {
                    key = "toneGainHeadset"
                    title = CommonUtils.getString(this, R.string.toneGainTitle)
                    summary = CommonUtils.getString(this, R.string.toneGainSummary)
                    showSeekBarValue = true
                    updatesContinuously = true
                    max = 100
                    value = configuration.headsetSoundProfile.toneGain.use
                }
            }

            setting {
                parameter = configuration.headsetSoundProfile.playGrantTone
                // The tone and vibration switches from here down all follow one pattern. Each
                // binds a headsetSoundProfile flag and takes isChecked from that flag's use.
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "playGrantToneHeadset"
                    title = CommonUtils.getString(this, R.string.playGrantToneTitle)
                    summaryOn = CommonUtils.getString(this, R.string.playGrantToneSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.playGrantToneSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.playGrantTone.use
                }
            }

            setting {
                parameter = configuration.headsetSoundProfile.vibrateOnGrant
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "vibrateOnGrantHeadset"
                    title = CommonUtils.getString(this, R.string.vibrateOnGrant)
                    summaryOn = CommonUtils.getString(this, R.string.vibrateOnGrantSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.vibrateOnGrantSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.vibrateOnGrant.use
                }
            }

            setting {
                parameter = configuration.headsetSoundProfile.playTakenTone
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "playTakenToneHeadset"
                    title = CommonUtils.getString(this, R.string.playTakenToneTitle)
                    summaryOn = CommonUtils.getString(this, R.string.playTakenToneSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.playTakenToneSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.playTakenTone.use
                }
            }

            // The idle-tone and deny-tone settings are passed as ready-built objects given the
            // configuration and fragment, not as inline blocks. They are placed between the
            // taken-tone and revoke-tone switches.
            setting(HeadsetPlayIdleToneSetting(configuration, fragment))
            setting(HeadsetPlayDenyToneSetting(configuration, fragment))

            setting {
                parameter = configuration.headsetSoundProfile.playRevokeTone
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "playRevokeToneHeadset"
                    title = CommonUtils.getString(this, R.string.playRevokeToneTitle)
                    summaryOn = CommonUtils.getString(this, R.string.playRevokeToneSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.playRevokeToneSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.playRevokeTone.use
                }
            }

            setting {
                parameter = configuration.headsetSoundProfile.playCallLostTone
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "playCallLostToneHeadset"
                    title = CommonUtils.getString(this, R.string.playCallLostTitle)
                    summaryOn = CommonUtils.getString(this, R.string.playCallLostSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.playCallLostSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.playCallLostTone.use
                }
            }

            setting {
                // The parameter is playBusyBonk, but the key adds Tone (playBusyBonkToneHeadset).
                // Lookups by key must use that exact string.
                parameter = configuration.headsetSoundProfile.playBusyBonk
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "playBusyBonkToneHeadset"
                    title = CommonUtils.getString(this, R.string.playBusyBonkTitle)
                    summaryOn = CommonUtils.getString(this, R.string.playBusyBonkSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.playBusyBonkSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.playBusyBonk.use
                }
            }

            setting {
                // This is the last setting in the category, bound to playChannelSounds and
                // starting from its use value.
                parameter = configuration.headsetSoundProfile.playChannelSounds
                preference = SwitchPreference(fragment.requireContext(), null).apply {
                    key = "playChannelSoundsHeadset"
                    title = CommonUtils.getString(this, R.string.playChannelSoundsTitle)
                    summaryOn = CommonUtils.getString(this, R.string.playChannelSoundsSummaryChecked)
                    summaryOff = CommonUtils.getString(this, R.string.playChannelSoundsSummaryNotChecked)
                    isChecked = configuration.headsetSoundProfile.playChannelSounds.use
                }
            }
        }
    }
}
