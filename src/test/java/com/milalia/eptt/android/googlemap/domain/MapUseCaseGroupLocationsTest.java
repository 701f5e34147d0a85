package com.milalia.eptt.android.googlemap.domain;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.map2.TimeoutHandler;
import app.util.CommonUtils;

import com.google.android.gms.maps.model.LatLng;
import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.GroupList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E.27: the map's group context asks the location web service for the group's locations and
 * hands each member's position to the maps API as a LatLng (Google Maps itself can't run here).
 */
@RunWith(RobolectricTestRunner.class)
public class MapUseCaseGroupLocationsTest {
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        run = new RunningCore();
    }

    @After
    public void tearDown() {
        MapContextEnum.GROUP.setGroup(null, true);
        run.close();
    }

    @Test
    public void groupMembersLocationBecomesAMapPosition() throws Exception {
        // bob's last idle location report (IE 50) as the server keeps it: valid, lat, lon (1e-6 deg), ...
        run.setServerUserField(run.bob, "location", new int[] {3, 59329300, 18068600, 0, 0, 0, 10, 1700000000});
        RunningCore.await(() -> run.core.coreSession.listCache.groups != null
                && run.core.coreSession.listCache.groups.getEntry(0) != null);
        GroupList.Entry dispatch = run.core.coreSession.listCache.groups.getEntry(0);

        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        // The app's location listener is on the core's location manager (LocationManagerAvailableEvent).
        RunningCore.await(() -> run.core.connectionManager != null
                && run.core.connectionManager.managerCallbacks.listeners.contains(app.locationManagerEventListener));
        // The configuration reaches the app as PttActivityViewModel's bound callback hands it on
        // (no activity here); MapUseCase reads its location feature key from it.
        app.eschatEventListener.dispatchConfiguration(run.core.getConfiguration());
        AppComponent graph = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(), app);
        MapSdkObserverUseCase observer = new MapSdkObserverUseCase(graph.calleeCallProvider.get(),
                graph.channelListUseCaseProvider.get(), app.common, app.eschatEventListener,
                app.callManagerEventListener, graph.callEventListenerProvider.get());
        MapUseCase map = new MapUseCase(new TimeoutHandler(), observer, app.common,
                new ContactListUseCase(app.eschatEventListener), app.locationManagerEventListener, app.eschatEventListener);

        MapContextEnum.GROUP.setGroup(dispatch, true);
        map.loadMapContext(MapContextEnum.GROUP);
        RunningCore.await(() -> MapContextEnum.GROUP.getContext().pins.containsKey(run.bob)
                && MapContextEnum.GROUP.getContext().pins.get(run.bob).hasValidLocation());
        LatLng position = MapContextEnum.GROUP.getContext().pins.get(run.bob).getPosition();
        assertEquals(59.3293, position.latitude, 1e-6);
        assertEquals(18.0686, position.longitude, 1e-6);
    }
}
