package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.audio3.CoreListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import registration.RegistrationProcess;

/**
 * Job 8: the server refusing registration (RegisterAck status 2, an account the administrator
 * disabled) stops the registration process: the core reports error 3 and tries no more.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRefusalTest {
    private RunningCore run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    @Test
    public void refusedRegistrationStops() throws Exception {
        run = new RunningCore();
        List<Integer> errors = new CopyOnWriteArrayList<>();
        run.core.moManager.listeners.add(new CoreListener() {
            @Override
            public void onErrorDetail(int code, String details) {
                errors.add(code);
            }
        });
        // the link drops with the account; the client connects and registers again, and is refused
        run.server.disableUser(run.alice);
        // (the dropped link may report its own errors first)
        RunningCore.await(() -> errors.contains(3));
        assertEquals(RegistrationProcess.StateId.STOPPED, run.core.coreSession.registrationProcessor.currentState.getStateId());
        assertFalse(run.server.registeredUsers().contains(run.alice));
    }
}
