package com.milalia.eptt.android.googlemap.domain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;
import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.GroupList;

import map.state.MapViewModel2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E.27: bob's device reports its location (idle location report, IE 50) to the server; alice's
 * map, shown for group "dispatch" as the group list's "show on map" does, asks the location web
 * service for the group's locations, and MapViewModel's group context then holds a marker for bob
 * at his position (the LatLng the map fragment hands to the maps API; Google Maps can't run here).
 */
@RunWith(RobolectricTestRunner.class)
public class MapUseCaseGroupLocationsTest {
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: location hardware, the fine-location permission and a GPS fix.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.3293);
        fix.setLongitude(18.0686);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        run = new RunningCore();
    }

    @After
    public void tearDown() {
        MapContextEnum.GROUP.setGroup(null, true);
        run.close();
    }

    @Test
    public void reportedLocationBecomesAMarkerInMapViewModel() throws Exception {
        // bob's client sends its first fix 20 s after registering (the core's initial report).
        run.startClient("CODEB2");
        RunningCore.await(() -> {
            try {
                return run.serverUserField(run.bob, "location") != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        RunningCore.await(() -> run.core.coreSession.listCache.groups != null
                && run.core.coreSession.listCache.groups.getEntry(0) != null);
        GroupList.Entry dispatch = run.core.coreSession.listCache.groups.getEntry(0);

        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        // The configuration reaches the app as PttActivityViewModel's bound callback hands it on
        // (no activity here); MapUseCase reads its location feature key from it.
        app.eschatEventListener.dispatchConfiguration(run.core.getConfiguration());
        // The map screen's view models, as the app's injector gives them to its fragments.
        MapFragment screen = new MapFragment();
        app.androidInjector().inject(screen);
        ViewModelProvider models = new ViewModelProvider(new ViewModelStore(), screen.getViewModelFactory());
        MapViewModel map = models.get(MapViewModel.class);
        models.get(MapViewModel2.class).selectGroup(dispatch);

        RunningCore.await(() -> map.controller.getContext() == MapContextEnum.GROUP
                && map.contextEvent.getValue() == MapContextEnum.GROUP
                && map.controller.getContext().getContext().getPinsSnapshot().containsKey(run.bob)
                && map.controller.getContext().getContext().getPinsSnapshot().get(run.bob).hasValidLocation());
        LatLng position = map.controller.getContext().getContext().getPinsSnapshot().get(run.bob).getPosition();
        assertEquals(59.3293, position.latitude, 1e-6);
        assertEquals(18.0686, position.longitude, 1e-6);
    }
}
