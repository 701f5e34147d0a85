package com.milalia.eptt.android.service;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;

import app.core3.AlarmTimerManager;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.MapTabTest;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.core.common.FeatureKey;
import com.syscom.eptt.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import presence.ip.IpPresenceManager;

/**
 * With the drawer's location sharing switch off (an account allowed to turn it off), a
 * device with a fix sends the server no location: not at the core's initial report (due 20 s
 * after registering) nor in the idle exchange that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingOffTest {
    @Test
    public void sharingOffSendsNoLocation() throws Exception {
        MapTabTest.locationAllowed();
        try (RunningCore run = new RunningCore(rc -> rc.server.setFeatureKey(rc.alice, FeatureKey.FK_ALLOW_LOCATION_DISABLE, true))) {
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            // The core has started its initial report (due 20 s after registering) when the user
            // turns sharing off. The device gets its first fix only now: on a slow host the tab
            // screen may show after the report's first try, which finds no fix and tries again
            // 20 s later.
            IpPresenceManager presence = run.core.coreSession.presenceProcessor;
            RunningCore.await(() -> presence.initialReportSent);
            MapTabTest.firstFix();
            tabs.findSwitch(R.id.setLocationMode).setChecked(false);
            RunningCore.await(() -> !((AlarmTimerManager) presence.scheduler).hasTimer(presence.initialLocationTimer));
            // The server answers a presence update with an idle update, which the client acks.
            tabs.findSwitch(R.id.setDnd).setChecked(false);
            RunningCore.await(() -> (Boolean) run.serverUserField(run.alice, "dnd"));
            assertEquals(0, run.serverUserField(run.alice, "locationReports"));
            controller.pause().stop().destroy();
        }
    }
}
