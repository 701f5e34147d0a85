package com.milalia.eptt.android.service;

import static org.junit.Assert.assertNotSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * H.36: the offline snackbar's "try again" (PttActivity.reconnect) calls the core's reconnect(),
 * which drops the signalling link; the core then registers with the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        run = new RunningCore();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void reconnectRegistersAgainOnANewLink() throws Exception {
        Object firstSession = run.serverUserField(run.alice, "session");
        run.core.reconnect();
        RunningCore.await(() -> {
            try {
                Object now = run.serverUserField(run.alice, "session");
                return now != null && now != firstSession && run.server.registeredUsers().contains(run.alice)
                        && run.core.getSessionState() == 4;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertNotSame(firstSession, run.serverUserField(run.alice, "session"));
    }
}
