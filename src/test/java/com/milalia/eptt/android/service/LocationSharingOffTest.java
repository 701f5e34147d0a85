package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import app.call3.CoreFacade;
import app.config.AudioPlayerProvider;
import app.core3.AlarmTimerManager;

import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.core.common.FeatureKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import presence.ip.IpPresenceManager;

/**
 * E.28: with the drawer's location sharing switch off (an account allowed to turn it off), a
 * device with a fix sends the server no location: not at the core's initial report (due 20 s
 * after registering) nor in the idle exchange that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingOffTest {
    @Test
    public void sharingOffSendsNoLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.3293);
        fix.setLongitude(18.0686);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        try (RunningCore run = new RunningCore(rc -> rc.server.setFeatureKey(rc.alice, FeatureKey.FK_ALLOW_LOCATION_DISABLE, true))) {
            // The core has started its initial report (due 20 s after registering) when the user
            // turns sharing off.
            IpPresenceManager presence = run.core.coreSession.presenceProcessor;
            RunningCore.await(() -> presence.initialReportSent);
            CoreFacade facade = new CoreFacade(new AudioPlayerProvider(), new UiTunables(app));
            facade.setLocationEnabled(false);
            RunningCore.await(() -> !((AlarmTimerManager) presence.scheduler).hasTimer(presence.initialLocationTimer));
            // The server answers a presence update with an idle update, which the client acks.
            facade.setDnd(true);
            RunningCore.await(() -> {
                try {
                    return (Boolean) run.serverUserField(run.alice, "dnd");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertEquals(0, run.serverUserField(run.alice, "locationReports"));
        }
    }
}
