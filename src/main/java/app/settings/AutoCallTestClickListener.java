/*
 * Handles a click on the auto call test preference by opening the auto call test screen. Small or
 * non-touch screens route through the navigator; otherwise an ActFragment is added to the
 * activity's fragment container and back stack. When the settings fragment has no activity,
 * nothing is shown and a warning is logged. The click is always reported as handled.
 */
package app.settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.settings.SettingsFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.kotlin.UnitObject;

public final class AutoCallTestClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public AutoCallTestClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = this.settingsFragment;
        // On small or non-touch screens, the navigator does the routing. Otherwise the
        // fragment is placed in the activity's container directly.
        if (fragment.getUiTunables().isSmallScreenOrNoTouch()) {
            fragment.getNavigation().navigateTo(ESChatScreen.AutoTest);
        } else {
            FragmentActivity activity = fragment.getActivity();
            // Stays null only when getActivity returns null, which is what triggers the skip
            // warning below.
            UnitObject result = null;
            if (activity != null) {
                Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                // If the container holds anything other than an ActFragment, a fresh ActFragment
                // is created instead.
                ActFragment actFragment = current instanceof ActFragment ? (ActFragment) current : null;
                // Reuse the auto call test screen if it is already shown
                FragmentActivityExtKt.addAndAddToBackstack(activity, actFragment == null ? new ActFragment() : actFragment,
                        "auto call test screen", R.id.fragmentContainer);
                result = UnitObject.INSTANCE;
            }
            if (result == null) {
                Debugger.w("SF", "navigateToAutoCallTestFragment skip");
            }
        }
        return true;
    }
}
