package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.service.RunningCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map tab: on a device with location (and a build with a maps API key) the account's
 * FK_SHOW_MAP shows the map tab; selecting it through the tab layout resumes MapFragment, which
 * hands over to Google Play services. Play services is missing here, so the map stays covered
 * and Play services' own error dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    /**
     * A device with location hardware, the fine-location permission and a GPS fix, and a build
     * that carries the maps API key (the builder's own).
     */
    public static void locatedDevice() {
        locationAllowed();
        firstFix();
    }

    /** A device with a location receiver that the app may use, before any fix. */
    public static void locationAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.google.android.geo.API_KEY", "build-key");
    }

    /** The device's receiver gets its fix. */
    public static void firstFix() {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.3293);
        fix.setLongitude(18.0686);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void mapTabResumesMapFragment() throws Exception {
        locatedDevice();
        try (RunningCore rc = new RunningCore()) {
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            await(() -> tabs.getViewPagerAdapter() != null && tabs.getTabLayout().getTabCount() == 5);
            int mapTab = 3; // contacts, groups, messages, map, recents
            tabs.getTabLayout().getTabAt(mapTab).select();
            await(() -> tabs.getViewPagerAdapter().currentFragments().get(mapTab) instanceof MapFragment
                    && tabs.getViewPagerAdapter().currentFragments().get(mapTab).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            MapFragment map = (MapFragment) tabs.getViewPagerAdapter().currentFragments().get(mapTab);
            assertSame(map, map.mapViewModel.getListener());
            assertEquals(View.VISIBLE, map.binding.overlayView.getVisibility());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            controller.pause().stop().destroy();
        }
    }
}
