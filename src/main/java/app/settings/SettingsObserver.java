/*
 * Observes configuration changes for the settings fragment: each new value is logged and the
 * fragment's preferences are updated.
 */
package app.settings;

import androidx.lifecycle.Observer;

import com.milalia.eptt.android.settings.SettingsFragment;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;

import app.util.CommonUtils;

public final class SettingsObserver implements Observer {
    public final SettingsFragment settingsFragment;

    public SettingsObserver(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsFragment fragment = this.settingsFragment;
        // Values are assumed to be Configuration; any other type throws ClassCastException before
        // updatePreferences runs.
        Configuration configuration = (Configuration) obj;
        Debugger.i("SF", CommonUtils.concat("observeConfiguration cfg=", configuration));
        fragment.updatePreferences();
    }
}
