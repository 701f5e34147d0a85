/*
 * Tests SettingsFragment hosted in a plain AppCompatActivity that is backed by a RunningCore. The
 * first test checks that a switch click is written into the core's configuration. The second
 * checks that a setting whose feature key is cleared stays hidden when its group opens. The third
 * checks that an opened group's category header has enough text contrast. Every test starts with
 * openSettings, which sets the rc, screen and activity fields; tearDown releases them after each
 * test.
 */
package com.milalia.eptt.android.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.screen.SettingsGroup;

import com.milalia.eptt.android.fragment.TextContrast;
import com.milalia.eptt.android.service.RunningCore;

import com.milalia.eptt.core.common.FeatureKey;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings screen built from the service's configuration, and its changes stored back;
 * an open group's category header reads on the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFragmentTest {
    /**
     * Preference key of the do-not-disturb-in-silent switch. All three tests use it to find that
     * setting, and through it the group and category that hold it.
     */
    private static final String DND_IN_SILENT = "activateDndInSilent";
    private RunningCore rc;
    private ActivityController<AppCompatActivity> screen;
    private AppCompatActivity activity;

    /**
     * The activity is paused, stopped and destroyed before the core is closed. The null checks
     * cover a test that failed before openSettings assigned these fields.
     */
    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (rc != null) rc.close();
    }

    /**
     * Starts a core, shows the fragment, then creates the view model that feeds it configuration.
     * It returns once the switch exists.
     */
    private SettingsFragment openSettings() throws Exception {
        rc = new RunningCore();
        // Hosted in a plain activity: PttActivity with a registered core fails in its tabs
        // (the view model factory has no TabViewModel).
        screen = Robolectric.buildActivity(AppCompatActivity.class);
        // Both themes are applied before setup, so the views inflate with the app theme plus the
        // Material overlay (force true overrides clashing attributes).
        screen.get().setTheme(com.syscom.eptt.android.R.style.Theme_PttClient);
        screen.get().getTheme().applyStyle(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar, true);
        // setup drives the activity through create, start and resume, so the fragment can be
        // committed straight away.
        activity = screen.setup().get();
        SettingsFragment settings = new SettingsFragment();
        // commitNow attaches the fragment synchronously, so its view model factory is ready on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // PttActivity's view model hands the bound service's configuration to the screens.
        new androidx.lifecycle.ViewModelProvider(activity, settings.getEschatViewModelFactory())
                .get(com.milalia.eptt.android.viewmodel.PttActivityViewModel.class);
        // findPreference returns null until the preferences exist. Waiting for the key keeps the
        // tests from reading an empty screen.
        RunningCore.await(() -> settings.findPreference(DND_IN_SILENT) != null);
        return settings;
    }

    @Test
    public void aChangedSwitchReachesTheConfiguration() throws Exception {
        SettingsFragment settings = openSettings();
        // The switch must start off, so the true read after the click can only come from the
        // click.
        assertFalse(rc.core.configManager.config.activateDndInSilentMode.use);
        TwoStatePreference dnd = settings.findPreference(DND_IN_SILENT);
        assertNotNull(dnd);
        dnd.performClick();
        // The value is read only after the fragment is removed and its lifecycle ended. The test
        // needs the change to be in the configuration by then.
        activity.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        assertTrue(rc.core.configManager.config.activateDndInSilentMode.use);
    }

    @Test
    public void aSettingWithoutItsFeatureKeyStaysHiddenInItsOpenGroup() throws Exception {
        SettingsFragment settings = openSettings();
        // An account without FK_ALLOW_DND (do not disturb); the screen is rebuilt from it.
        settings.getConfigurationManager().config.featureKeys[FeatureKey.FK_ALLOW_DND] = false;
        // Rebuilds the screen from the configuration just changed, with FK_ALLOW_DND now false.
        settings.updatePreferences();
        Preference dnd = settings.findPreference(DND_IN_SILENT);
        // Finds the group whose categories hold the switch's preference, compared by identity. If
        // no group holds it, get() throws and the test fails.
        SettingsGroup group = settings.getGroups().stream().filter(g -> g.categories.stream()
                .anyMatch(c -> c.settings.stream().anyMatch(s -> s.preference == dnd))).findFirst().get();
        settings.openGroup(group, true);
        // At least one setting in the group must be visible. This shows the group really opened
        // with content, so the hidden switch below is a real result and not an empty group.
        assertTrue(group.categories.stream().anyMatch(c -> c.settings.stream().anyMatch(s -> s.preference != null && s.preference.isVisible())));
        assertFalse(dnd.isVisible());
    }

    @Test
    public void anOpenGroupsCategoryHeaderReads() throws Exception {
        SettingsFragment settings = openSettings();
        Preference dnd = settings.findPreference(DND_IN_SILENT);
        // Clicking the group's own preference opens it the way a user's tap does, instead of
        // calling openGroup directly.
        settings.getGroups().stream().filter(g -> g.categories.stream().anyMatch(c -> c.settings.stream().anyMatch(s -> s.preference == dnd)))
                .findFirst().get().preference.performClick();
        RecyclerView list = settings.getListView();
        // A one-element array, because the lambda below can only capture effectively final locals
        // yet must hand back the view it finds.
        TextView[] header = new TextView[1];
        RunningCore.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Views being removed report a negative adapter position. The at >= 0 check skips
                // them before getItem is called.
                int at = list.getChildAdapterPosition(list.getChildAt(i));
                // If several category headers are attached, the last one scanned is kept.
                if (at >= 0 && ((PreferenceGroupAdapter) list.getAdapter()).getItem(at) instanceof PreferenceCategory) header[0] = list.getChildAt(i).findViewById(android.R.id.title);
            }
            return header[0] != null;
        });
        // The header title must reach a ratio of at least 3.0 as TextContrast computes it.
        assertTrue(TextContrast.of(header[0]) >= 3.0);
    }
}
