/*
 * Provider whose get creates a new SettingsFragmentEvents on every call; InstanceHolder shares one
 * provider instance, not one events object.
 */
package app.settings;

import com.milalia.eptt.android.settings.SettingsFragmentEvents;

import javax.inject.Provider;

public final class SettingsEventsProvider implements Provider {
    public static final class InstanceHolder {
        public static final SettingsEventsProvider instance = new SettingsEventsProvider();
    }

    @Override
    public final Object get() {
        return new SettingsFragmentEvents();
    }
}
