package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.row;
import static org.junit.Assert.assertEquals;

import app.launcher.LauncherActivity;

import com.google.android.gms.maps.model.LatLng;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.service.RunningCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Bob's device reports its location (idle location report, IE 50) to the server; on alice's
 * phone screens the group list's "show on map" for group "dispatch" opens the map tab, whose map
 * asks the location web service for the group's locations, and MapViewModel's group context then
 * holds a marker for bob at his position (the LatLng MapFragment hands to the maps API; Google
 * Maps can't draw here).
 */
@RunWith(RobolectricTestRunner.class)
public class MapUseCaseGroupLocationsTest {
    @Test
    public void reportedLocationBecomesAMarkerInMapViewModel() throws Exception {
        MapTabTest.locatedDevice();
        try (RunningCore run = new RunningCore()) {
            // bob's client sends its first fix 20 s after registering (the core's initial report).
            run.startClient("CODEB2");
            RunningCore.await(() -> run.serverUserField(run.bob, "location") != null);
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            GroupListFragment groups = open(tabs, GroupListFragment.class);
            await(() -> row(groups, "dispatch") >= 0);
            // the group row's context menu item "show on map"
            groups.onEntryRemoved(groups.getViewAdapter().getEntry(row(groups, "dispatch")));
            int mapTab = 3; // contacts, groups, messages, map, recents
            MapFragment map = TabScreensOpenTest.shownPage(tabs, mapTab, MapFragment.class);

            // a result sets the pin's location info before its position, and each result clears
            // both on the pin first: the position is taken in the same check that finds it set
            LatLng none = new LatLng(Double.MAX_VALUE, Double.MAX_VALUE); // MapPin's position without a location
            LatLng[] position = new LatLng[1];
            await(() -> map.mapViewModel.controller.getContext() == MapContextEnum.GROUP
                    && map.mapViewModel.contextEvent.getValue() == MapContextEnum.GROUP
                    && MapContextEnum.GROUP.getContext().getPinsSnapshot().containsKey(run.bob)
                    && MapContextEnum.GROUP.getContext().getPinsSnapshot().get(run.bob).hasValidLocation()
                    && !none.equals(position[0] = MapContextEnum.GROUP.getContext().getPinsSnapshot().get(run.bob).getPosition()));
            assertEquals(59.3293, position[0].latitude, 1e-6);
            assertEquals(18.0686, position[0].longitude, 1e-6);
            controller.pause().stop().destroy();
        }
    }
}
