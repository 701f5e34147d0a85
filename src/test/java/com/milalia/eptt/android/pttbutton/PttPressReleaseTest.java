package com.milalia.eptt.android.pttbutton;

import android.Manifest;

import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.PttButtonStateMachine;
import com.milalia.eptt.android.service.RunningCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The PTT button in a group call (PttTouchListener's press and release on the core's
 * PttButtonStateMachine): the press takes the floor and the button shows it granted; the release
 * gives it back and the button returns to push-to-talk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class PttPressReleaseTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void pressTakesTheFloorAndReleaseGivesItBack() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rc = new RunningCore();
        CoreServiceManager bob = rc.startClient("CODEB2");
        AppComponent graph = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(),
                (PttApp) RuntimeEnvironment.getApplication());
        // as the app registers its graph's call listener with the core once bound
        graph.listenerUseCaseProvider.get().addEmergencyListener(graph.callManagerListenerProvider.get());
        PttButtonUseCase button = graph.pttButtonUseCaseProvider.get();
        CoreServiceManager a = rc.core;
        RunningCore.await(() -> a.coreSession.listCache.groups != null);
        a.callManager.requestGroupCall(0, a.coreSession.listCache.groups.getEntry(0));
        RunningCore.await(() -> a.callManager.hasActiveCalls() && a.callManager.getActiveCalls()[0].isConnected());

        PttButtonStateMachine ptt = a.callManager.selectionState;
        ptt.onPttKeyPressedDefault(true);
        RunningCore.awaitClockRunning(() -> button.getUiState(button.getCallFloorState().getValue()) == PttButtonUiState.FLOOR_GRANTED);
        ptt.onPttKeyReleased(true);
        RunningCore.awaitClockRunning(() -> a.callManager.getActiveCalls()[0].getPosition() == 0
                && button.getCallFloorState().getValue() instanceof CallFloorState.Idle);
    }
}
