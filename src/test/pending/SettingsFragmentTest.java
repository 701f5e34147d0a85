package com.milalia.eptt.android.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.TwoStatePreference;

import androidx.appcompat.app.AppCompatActivity;

import com.milalia.eptt.android.service.RunningCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** G.31: a setting switched on the settings screen reaches the service's configuration when the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private RunningCore rc;
    private ActivityController<AppCompatActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (rc != null) rc.close();
    }

    @Test
    public void aChangedSwitchReachesTheConfiguration() throws Exception {
        rc = new RunningCore();
        // Hosted in a plain activity: PttActivity with a registered core fails in its tabs
        // (the view model factory has no TabViewModel).
        screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(com.syscom.eptt.android.R.style.Theme_PttClient);
        screen.get().getTheme().applyStyle(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar, true);
        AppCompatActivity activity = screen.setup().get();
        assertFalse(rc.core.configManager.config.activateDndInSilentMode.use);
        SettingsFragment settings = new SettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // PttActivity's view model hands the bound service's configuration to the screens.
        new androidx.lifecycle.ViewModelProvider(activity, settings.getEschatViewModelFactory())
                .get(com.milalia.eptt.android.viewmodel.PttActivityViewModel.class);
        RunningCore.await(() -> settings.findPreference("activateDndInSilent") != null);
        TwoStatePreference dnd = settings.findPreference("activateDndInSilent");
        assertNotNull(dnd);
        dnd.performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        assertTrue(rc.core.configManager.config.activateDndInSilentMode.use);
    }
}
