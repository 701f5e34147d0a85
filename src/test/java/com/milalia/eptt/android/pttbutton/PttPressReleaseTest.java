/*
 * Drives the PTT button over a RunningCore and a launched LauncherActivity. The first test starts
 * a group call on the first cached group. It then presses and releases through the core's
 * PttButtonStateMachine and checks the tab's PttButtonUseCase floor state, the button text and its
 * background. After that it presses again and sends a PTT_PRESS intent to the service. The second
 * test turns soft PTT off in Settings, returns to the tabs and measures the disabled button's text
 * contrast with TextContrast, which relies on the class's NATIVE graphics mode. Both tests store
 * their core in rc so that the shared teardown closes it.
 */
package com.milalia.eptt.android.pttbutton;

import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.fragment.TextContrast;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.PttButtonStateMachine;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.android.settings.SettingsFragment;
import com.syscom.eptt.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The PTT button in a group call (PttTouchListener's press and release on the core's
 * PttButtonStateMachine): the press takes the floor and the button shows it granted; the release
 * gives it back and the button returns to push-to-talk; the tab screen's button shows each state's
 * label and background. Turned off in Settings ("Disable soft ptt"), the button's label still reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PttPressReleaseTest {
    /**
     * Stays null if a test throws before creating its core, which is why tearDown checks it.
     */
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void pressTakesTheFloorAndReleaseGivesItBack() throws Exception {
        // The microphone permission is granted on the application before the core and the activity
        // are created.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rc = new RunningCore();
        // The activity is taken through create, start, resume and visible, so its views are
        // attached and laid out.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().start().resume().visible().get();
        RunningCore.await(() -> container(activity) instanceof TabFragment);
        TabFragment tab = (TabFragment) container(activity);
        PttButtonUseCase button = tab.pttButtonUsecase;
        Button btn = tab.tabBinder.btnPtt;
        CoreServiceManager a = rc.core;
        // The group list cache fills in only after the core registers; the call uses its first
        // entry.
        RunningCore.await(() -> a.coreSession.listCache.groups != null);
        a.callManager.requestGroupCall(0, a.coreSession.listCache.groups.getEntry(0));
        // The press waits for an active call whose first call reports state 3.
        RunningCore.await(() -> a.callManager.hasActiveCalls() && a.callManager.getActiveCalls()[0].getCallState() == 3);

        PttButtonStateMachine ptt = a.callManager.selectionState;
        ptt.onPttKeyPressedDefault(true);
        // The use case maps the current CallFloorState to a UI state; FLOOR_GRANTED means the
        // press took the floor.
        RunningCore.awaitClockRunning(() -> button.getUiState(button.getCallFloorState().getValue()) == PttButtonUiState.FLOOR_GRANTED);
        RunningCore.await(() -> activity.getString(R.string.releaseToStop).contentEquals(btn.getText()));
        // The shadow drawable records the resource it was inflated from, which identifies the
        // pressed in-call background.
        assertEquals(R.drawable.ptt_button_in_call_pressed, shadowOf(btn.getBackground()).getCreatedFromResId());
        ptt.onPttKeyReleased(true);
        // After the release, the first active call's position must read 0 and the floor state must
        // be Idle before the label is checked.
        RunningCore.awaitClockRunning(() -> a.callManager.getActiveCalls()[0].getPosition() == 0
                && button.getCallFloorState().getValue() instanceof CallFloorState.Idle);
        RunningCore.await(() -> activity.getString(R.string.pushToTalk).contentEquals(btn.getText()));

        // a second press in the same call takes the floor again, and so does the external API's
        // PTT_PRESS intent after it
        ptt.onPttKeyPressedDefault(true);
        // A second press must reach FLOOR_GRANTED again within the same call.
        RunningCore.awaitClockRunning(() -> button.getUiState(button.getCallFloorState().getValue()) == PttButtonUiState.FLOOR_GRANTED);
        ptt.onPttKeyReleased(true);
        RunningCore.awaitClockRunning(() -> button.getCallFloorState().getValue() instanceof CallFloorState.Idle);
        // The intent goes straight to the service's onStartCommand with flags 0 and start id 1,
        // and must take the floor like a key press.
        a.service.onStartCommand(new Intent("com.milalia.eptt.android.PTT_PRESS"), 0, 1);
        RunningCore.awaitClockRunning(() -> button.getUiState(button.getCallFloorState().getValue()) == PttButtonUiState.FLOOR_GRANTED);
    }

    @Test
    public void theButtonTurnedOffInSettingsReads() throws Exception {
        rc = new RunningCore();
        // showTabs gives an activity that already shows the tab screen.
        LauncherActivity activity = TabScreensOpenTest.showTabs().get();
        TabFragment tabs = (TabFragment) container(activity);
        tabs.onNavigationItemSelected(tabs.tabBinder.navView.getMenu().findItem(R.id.nav_settings));
        RunningCore.await(() -> container(activity) instanceof SettingsFragment && ((SettingsFragment) container(activity)).findPreference("disableSoftPtt") != null);
        SettingsFragment settings = (SettingsFragment) container(activity);
        androidx.preference.Preference off = settings.findPreference("disableSoftPtt");
        // Finds the settings group whose categories hold the "disableSoftPtt" preference. The
        // group is opened by a click before the preference inside it is toggled.
        app.settings.screen.SettingsGroup group = settings.getGroups().stream()
                .filter(g -> g.categories.stream().anyMatch(c -> c.settings.stream().anyMatch(s -> s.preference == off))).findFirst().get();
        group.preference.performClick();
        off.performClick();
        // BACK closes the group, then the settings
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The first BACK must close the group before the second one leaves Settings.
        RunningCore.await(() -> !group.open);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Returning to the tabs must show the PTT button disabled.
        RunningCore.await(() -> container(activity) instanceof TabFragment && !((TabFragment) container(activity)).tabBinder.btnPtt.isEnabled());
        // A ratio of 3.0 is the WCAG minimum for large text, so the disabled label must still
        // reach it against whatever is drawn beneath.
        assertTrue(TextContrast.of(((TabFragment) container(activity)).tabBinder.btnPtt) >= 3.0);
    }
}
