/*
 * Handles a click on the PTT button setting preference: small or non-touch screens navigate to the
 * PttButtonSetting screen, others show the PTT button setting fragment on the activity. With no
 * activity attached, nothing is shown and a warning is logged; the click is always reported as
 * handled.
 */
package app.settings;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.settings.SettingsFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.jcommon.Debugger;

import app.kotlin.UnitObject;

public final class PttSettingClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public PttSettingClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = this.settingsFragment;
        // On small or non-touch screens, the navigator does the routing. Otherwise the
        // fragment is shown directly on the activity.
        if (fragment.getUiTunables().isSmallScreenOrNoTouch()) {
            fragment.getNavigation().navigateTo(ESChatScreen.PttButtonSetting);
        } else {
            FragmentActivity activity = fragment.getActivity();
            // Null only when the fragment has no activity; it decides whether the skip warning is
            // logged.
            UnitObject result;
            if (activity == null) {
                result = null;
            } else {
                FragmentActivityExtKt.showPttButtonSettingFragment(activity);
                result = UnitObject.INSTANCE;
            }
            if (result == null) {
                Debugger.w("SF", "navigateToPTTButtonSettingFragment skip");
            }
        }
        // Returning true tells the preference framework the click was consumed, on every path.
        return true;
    }
}
