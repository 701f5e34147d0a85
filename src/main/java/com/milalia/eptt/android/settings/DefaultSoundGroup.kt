/*
 * Creates the "defaultSound" entry with a title and icon, then nests DefaultSoundCategory beneath
 * it, passing on the same fragment and configuration.
 */
package com.milalia.eptt.android.settings

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import com.milalia.eptt.core.common.Configuration
import com.syscom.eptt.android.R
import app.settings.screen.GroupBuilder
import app.util.CommonUtils

internal class DefaultSoundGroup(val fragment: SettingsFragment, val configuration: Configuration) :
    Function1<GroupBuilder, Unit> {
    override fun invoke(group: GroupBuilder) {
        group.preference = Preference(fragment.requireContext(), null).apply {
            key = "defaultSound"
            title = CommonUtils.getPreferenceString(this, R.string.default_sound_profile)
            // The drawable is loaded through the preference's own context, which is the fragment
            // context it was constructed with.
            icon = ContextCompat.getDrawable(context, R.drawable.ic_sound_settings)
        }
        group.addCategory(DefaultSoundCategory(fragment, configuration))
    }
}
