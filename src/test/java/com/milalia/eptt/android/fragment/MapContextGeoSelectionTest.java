package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.view.MotionEvent;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.googlemap.domain.MapContext;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Geo-select calling: on alice's map tab (all contacts) bob's pin lies in the selected area,
 * the geo-select button is pressed and then PTT: the map's call controller places an ad hoc call
 * to the selected members, which reaches bob's client. The area itself is Google Maps' visible
 * region (MapFragment.setGeoButtonState marks the pins inside it), which can't be had here: the
 * test marks bob's pin as that step does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class MapContextGeoSelectionTest {
    @Test
    public void geoSelectedMembersAreCalled() throws Exception {
        MapTabTest.locatedDevice();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (RunningCore run = new RunningCore()) {
            CoreServiceManager bob = run.startClient("CODEB2");
            RunningCore.await(() -> run.serverUserField(run.bob, "location") != null);
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            MapFragment map = open(tabs, MapFragment.class);
            MapContext all = MapContextEnum.ALL_CONTACTS.getContext();
            await(() -> map.mapViewModel.controller.getContext() == MapContextEnum.ALL_CONTACTS
                    && all.getPinsSnapshot().containsKey(run.bob) && all.getPinsSnapshot().get(run.bob).hasValidLocation());
            all.getPinsSnapshot().get(run.bob).selected = true;

            MapButtonsFragment buttons = (MapButtonsFragment) map.getChildFragmentManager().findFragmentById(R.id.map_buttons_frag);
            buttons.binding.playButton.performClick();
            await(() -> map.mapViewModel.geoButtonState.getValue() == MapViewModel.Listener.GeoButtonStateEnum.SELECTED
                    && map.getCallViewModel().getMapContext() == MapContextEnum.ALL_CONTACTS);
            tabs.tabBinder.btnPtt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> bob.callManager.hasActiveCalls() && run.core.callManager.hasActiveCalls());
            assertEquals(1, run.core.callManager.getActiveCalls().length);
            tabs.tabBinder.btnPtt.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
            controller.pause().stop().destroy();
        }
    }
}
