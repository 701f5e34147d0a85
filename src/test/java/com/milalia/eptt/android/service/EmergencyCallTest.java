/*
 * Drives the emergency call through the RunningCore harness from two entry points: bob's second
 * client pressing and releasing its emergency button, and alice's tab screen Emergency button
 * receiving touch events. Each test presses once to start the emergency and waits until both ends
 * see it through emergencyAt, then presses again to cancel it and waits until neither does. The
 * harness lives in the rc field and is closed by tearDown. PackageManagerShadow is set for the
 * class because the tests place calls between two clients.
 */
package com.milalia.eptt.android.service;

import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import app.audio3.CallInfo;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.syscom.eptt.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The emergency (SOS) button held on bob's device, whose account has an emergency group: the
 * emergency call starts and reaches alice as an emergency; held again, it is cancelled. The tab
 * screen's Emergency button, shown when the administrator lets alice's emergency group show, does
 * the same and then reads "Emergency" again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class EmergencyCallTest {
    /**
     * Each test builds its own harness, since the second one must set the emergency group in the
     * set-up hook before the server starts; it stays null until then, which tearDown checks.
     */
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void holdingTheButtonStartsAndCancelsAnEmergency() throws Exception {
        rc = new RunningCore();
        rc.server.setEmergencyGroup(rc.bob, rc.group, false);
        CoreServiceManager bob = rc.startClient("CODEB2");
        // The press is sent only after bob's core reports emergency enabled and a valid emergency
        // configuration.
        RunningCore.await(() -> bob.callManager.emergencyEnabled && bob.callManager.hasValidEmergencyConfig());

        bob.emergencyButtonPress();
        // awaitClockRunning also advances the paused main looper by 50 ms each round, so delayed
        // messages fire while both ends are checked.
        RunningCore.awaitClockRunning(() -> bob.callManager.isEmergencyActive() && emergencyAt(rc.core));
        bob.emergencyButtonRelease();
        // A second press while the emergency is active cancels it.
        bob.emergencyButtonPress();
        RunningCore.awaitClockRunning(() -> !bob.callManager.isEmergencyActive() && !emergencyAt(rc.core));
        bob.emergencyButtonRelease();
    }

    @Test
    public void emergencyButtonOnTheTabScreenStartsAndCancelsAnEmergency() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rc = new RunningCore(r -> r.server.setEmergencyGroup(r.alice, r.group, true));
        CoreServiceManager bob = rc.startClient("CODEB2");
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        Button button = ((TabFragment) container(controller.get())).tabBinder.btnEmergency;
        RunningCore.await(() -> rc.core.callManager.hasValidEmergencyConfig());

        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the event
        // times 0, 100, 200 and 300 keep the touches in order.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        RunningCore.awaitClockRunning(() -> emergencyAt(bob));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        String start = controller.get().getString(R.string.emergencyButton);
        // The label leaving its starting text shows that the screen took the emergency as started;
        // this is awaited before the second press.
        RunningCore.await(() -> !start.equals(button.getText().toString()));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_DOWN, 0, 0, 0));
        RunningCore.awaitClockRunning(() -> !rc.core.callManager.isEmergencyActive() && !emergencyAt(bob));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
        // the label is back while the call goes on
        RunningCore.await(() -> start.equals(button.getText().toString()) && rc.core.callManager.hasActiveCalls());
        assertEquals(View.VISIBLE, button.getVisibility());
        controller.pause().stop().destroy();
    }

    /**
     * True only for exactly one active call that is an emergency; a null array or several calls
     * count as no emergency.
     */
    private static boolean emergencyAt(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].isEmergencyActive();
    }
}
