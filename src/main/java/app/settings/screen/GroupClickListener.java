/*
 * Forwards a preference click to the screen's group-click callback, passing the group bound at
 * construction.
 */
package app.settings.screen;

import androidx.preference.Preference;

import com.milalia.eptt.android.settings.dsl.ScreenBuilder;

public final class GroupClickListener implements Preference.OnPreferenceClickListener {
    public final ScreenBuilder screen;
    public final SettingsGroup group;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.screen.getOnGroupClick().invoke(this.group);
        // Returning true reports the click as handled to the preference framework.
        return true;
    }

    public GroupClickListener(ScreenBuilder screenBuilder, SettingsGroup group) {
        this.screen = screenBuilder;
        this.group = group;
    }
}
