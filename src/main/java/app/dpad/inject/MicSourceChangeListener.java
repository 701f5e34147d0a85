package app.dpad.inject;

import androidx.preference.Preference;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Takes the mic source picked in the settings list into the platform tunables, which the audio
 * route reads when it sets up the recorder. The choice is not stored.
 */
public final class MicSourceChangeListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int micSource = Integer.parseInt((String) newValue);
        Debugger.i("SF", "micSource " + micSource);
        PlatformTunablesHelper.tunables().micSource = micSource;
        return true;
    }
}
