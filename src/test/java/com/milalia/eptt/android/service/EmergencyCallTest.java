package com.milalia.eptt.android.service;

import app.audio3.CallInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The emergency (SOS) button held on bob's device, whose account has an emergency group: the
 * emergency call starts and reaches alice as an emergency; held again, it is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class EmergencyCallTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void holdingTheButtonStartsAndCancelsAnEmergency() throws Exception {
        rc = new RunningCore();
        rc.server.setEmergencyGroup(rc.bob, rc.group);
        CoreServiceManager bob = rc.startClient("CODEB2");
        RunningCore.await(() -> bob.callManager.emergencyEnabled && bob.callManager.hasValidEmergencyConfig());

        bob.emergencyButtonPress();
        RunningCore.awaitClockRunning(() -> bob.callManager.isEmergencyActive() && emergencyAt(rc.core));
        bob.emergencyButtonRelease();
        bob.emergencyButtonPress();
        RunningCore.awaitClockRunning(() -> !bob.callManager.isEmergencyActive() && !emergencyAt(rc.core));
        bob.emergencyButtonRelease();
    }

    private static boolean emergencyAt(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].isEmergencyActive();
    }
}
