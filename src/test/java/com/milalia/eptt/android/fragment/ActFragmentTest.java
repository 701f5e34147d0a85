package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import app.launcher.LauncherActivity;
import app.listmanagement.CreatePersonalGroupTask;
import app.listmanagement.ListManagerController;
import app.settings.screen.Category;
import app.settings.screen.SettingsGroup;
import app.settings.screen.Setting;

import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.android.settings.SettingsFragment;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.syscom.eptt.android.R;

import stubs.pttserver.PttServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The auto call tester screen, started on a group, places group calls until it is stopped;
 * its standard (history) mode goes on to a second call; a custom run after it, with the report
 * after 2 calls, makes 2 calls of its own and then sends the report. Shown among the settings
 * after six taps on About's version and opened from their Advanced group, the tester's BACK
 * returns to the settings and from there to the tabs. A group created while the tester shows
 * joins its spinner and can be picked; custom values too large for an int can be typed, then
 * put right.
 */
@RunWith(RobolectricTestRunner.class)
public class ActFragmentTest {
    private RunningCore rc;
    private ActivityController<? extends AppCompatActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (rc != null) rc.close();
    }

    /** Starts the program and shows the auto call tester once the core lists the group. */
    private ActFragment showTester() throws Exception {
        rc = new RunningCore();
        RunningCore.await(() -> rc.core.groups != null && rc.core.groups.getEntryByGid(rc.group) != null);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        screen = host;
        host.get().setTheme(com.syscom.eptt.android.R.style.Theme_PttClient);
        host.get().getTheme().applyStyle(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar, true);
        AppCompatActivity activity = host.setup().get();
        ActFragment act = new ActFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, act).commitNow();
        return act;
    }

    @Test
    public void startCallsTheGroupAndStopEndsTheTester() throws Exception {
        ActFragment act = showTester();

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

        // Then the custom mode, one short burst a call, with the report after 2 calls.
        act.getBinding().customRadio.performClick();
        RunningCore.await(() -> act.getBinding().layout6EmailAfterCallNum.getVisibility() == View.VISIBLE);
        act.getBinding().input1VoiceBurstsPerCall.setText("1");
        act.getBinding().input2FloorIdleDuration.setText("1000");
        act.getBinding().input3DelayBetweenCalls.setText("3000");
        act.getBinding().input4FloorGrantedDuration.setText("1000");
        act.getBinding().input5StartDelay.setText("2000");
        act.getBinding().input6EmailAfterCallNum.setText("2");
        act.getBinding().switchView.setChecked(true);
        int callsBefore = serverCalls(rc.server);
        act.getBinding().startStopButton.performClick();
        File[] report = new File[1];
        RunningCore.await(() -> {
            File[] files = rc.supportDir.toFile().listFiles();
            return files != null && files.length == 1 && whole(report[0] = files[0]);
        });
        assertEquals(2, serverCalls(rc.server) - callsBefore);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(report[0]))) {
            zip.getNextEntry();
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("Auto Call Test Results, condition=SPECIFIED_CALL_NUMBER, count=2"));
        }
        RunningCore.await(() -> rc.core.callManager.eventDispatcher.timeoutManager.currentState == AutoCallState.DISABLED);
    }

    @Test
    public void aGroupListedLaterIsPickedAndOversizedValuesAreTyped() throws Exception {
        ActFragment act = showTester();
        android.widget.Spinner groups = act.getBinding().spinner;
        RunningCore.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);

        // a group created after the screen shows joins the spinner, and the user picks it
        ListManagerController lm = rc.core.coreSession.listManager;
        lm.requestFactory.post(new CreatePersonalGroupTask(lm, new ContactList.Entry[0], "crew"));
        RunningCore.await(() -> groups.getAdapter().getCount() == 2);
        int crew = ((GroupList.Entry) groups.getAdapter().getItem(0)).name.equals("crew@alice") ? 0 : 1;
        groups.getOnItemSelectedListener().onItemSelected(groups, null, crew, crew);
        assertEquals("crew@alice", act.getViewModel().activeModeData.group.name);

        // custom values too large for an int are typed, then put right
        act.getBinding().customRadio.performClick();
        RunningCore.await(() -> act.getBinding().layout6EmailAfterCallNum.getVisibility() == View.VISIBLE);
        act.getBinding().input1VoiceBurstsPerCall.setText("3000000000");
        act.getBinding().input6EmailAfterCallNum.setText("3000000000");
        act.getBinding().input1VoiceBurstsPerCall.setText("2");
        act.getBinding().input6EmailAfterCallNum.setText("4");
        assertEquals(2, act.getViewModel().activeModeData.burstsPerCall);
        assertEquals(4, act.getViewModel().activeModeData.callNumber);
    }

    @Test
    public void backFromTheTesterReturnsToSettingsAndThenToTheTabs() throws Exception {
        rc = new RunningCore();
        ActivityController<LauncherActivity> launcher = TabScreensOpenTest.showTabs();
        screen = launcher;
        LauncherActivity activity = launcher.get();
        TabFragment tabs = (TabFragment) container(activity);
        // six taps on About's version show the tester among the settings
        tabs.onNavigationItemSelected(tabs.tabBinder.navView.getMenu().findItem(R.id.nav_about));
        RunningCore.await(() -> container(activity) instanceof AboutFragment && TabScreensOpenTest.isShown(container(activity)));
        View version = container(activity).requireView().findViewById(R.id.about_versionVal);
        for (int i = 0; i < 6; i++) version.performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        RunningCore.await(() -> container(activity) == tabs && TabScreensOpenTest.isShown(tabs));
        tabs.onNavigationItemSelected(tabs.tabBinder.navView.getMenu().findItem(R.id.nav_settings));
        RunningCore.await(() -> container(activity) instanceof SettingsFragment && TabScreensOpenTest.isShown(container(activity)));
        SettingsFragment settings = (SettingsFragment) container(activity);
        String title = activity.getString(R.string.act_title);
        RunningCore.await(() -> group(settings, title) != null);
        // the Advanced group, then its auto call tester entry
        group(settings, title).preference.performClick();
        RunningCore.await(() -> tester(settings, title).isVisible());
        tester(settings, title).performClick();
        RunningCore.await(() -> container(activity) instanceof ActFragment && TabScreensOpenTest.isShown(container(activity)));

        activity.getOnBackPressedDispatcher().onBackPressed();
        RunningCore.await(() -> container(activity) == settings && TabScreensOpenTest.isShown(settings)
                && activity.getSupportFragmentManager().findFragmentByTag("auto call test screen") == null);
        // the settings' BACK closes the group still open, then leaves the settings
        activity.getOnBackPressedDispatcher().onBackPressed();
        RunningCore.await(() -> !group(settings, title).open && container(activity) == settings);
        activity.getOnBackPressedDispatcher().onBackPressed();
        RunningCore.await(() -> container(activity) == tabs && TabScreensOpenTest.isShown(tabs));
    }

    /** The settings group that holds the preference of that title. */
    private static SettingsGroup group(SettingsFragment settings, String title) {
        for (SettingsGroup g : settings.getGroups()) {
            for (Object c : g.categories) {
                for (Object s : ((Category) c).settings) {
                    Preference p = ((Setting) s).preference;
                    if (p != null && title.contentEquals(p.getTitle())) return g;
                }
            }
        }
        return null;
    }

    private static Preference tester(SettingsFragment settings, String title) {
        for (Object c : group(settings, title).categories) {
            for (Object s : ((Category) c).settings) {
                Preference p = ((Setting) s).preference;
                if (p != null && title.contentEquals(p.getTitle())) return p;
            }
        }
        return null;
    }

    /** The calls the stand-in server has set up so far. */
    private static int serverCalls(PttServer server) throws ReflectiveOperationException {
        Field media = PttServer.class.getDeclaredField("media");
        media.setAccessible(true);
        Object relay = media.get(server);
        Field next = relay.getClass().getDeclaredField("nextCallId");
        next.setAccessible(true);
        synchronized (relay) {
            return next.getInt(relay) - 1;
        }
    }

    /** The zip's end record (written last) is there. */
    private static boolean whole(File zip) {
        try (ZipFile z = new ZipFile(zip)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
