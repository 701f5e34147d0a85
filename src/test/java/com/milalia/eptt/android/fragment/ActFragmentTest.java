package com.milalia.eptt.android.fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.AutoCallState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * G.33: the auto call tester screen, started on a group, places group calls until it is stopped;
 * its standard (history) mode goes on to a second call.
 */
@RunWith(RobolectricTestRunner.class)
public class ActFragmentTest {
    private RunningCore rc;
    private ActivityController<AppCompatActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (rc != null) rc.close();
    }

    @Test
    public void startCallsTheGroupAndStopEndsTheTester() throws Exception {
        rc = new RunningCore();
        RunningCore.await(() -> rc.core.groups != null && rc.core.groups.getEntryByGid(rc.group) != null);
        screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(com.syscom.eptt.android.R.style.Theme_PttClient);
        screen.get().getTheme().applyStyle(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar, true);
        AppCompatActivity activity = screen.setup().get();
        ActFragment act = new ActFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, act).commitNow();

        // The history mode starts its first call 3 s after start.
        act.getBinding().historyRadio.performClick();
        // The user picks the group in the spinner.
        android.widget.Spinner groups = act.getBinding().spinner;
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 0, 0);
        act.getBinding().startStopButton.performClick();
        RunningCore.await(() -> rc.core.callManager.hasActiveCalls());
        // The history mode sets no call-number limit: once its first call ends (about 8 s) the
        // tester waits 10 s and calls again.
        RunningCore.await(() -> rc.core.callManager.eventDispatcher.timeoutManager.callCount >= 2);

        act.getBinding().startStopButton.performClick();
        RunningCore.await(() -> rc.core.callManager.eventDispatcher.timeoutManager.currentState == AutoCallState.DISABLED);
    }
}
