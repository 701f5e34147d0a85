package com.milalia.eptt.android.service;

import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8 and H.36: the server dropping the signalling link makes the core connect and register
 * again; the offline snackbar's "try again" (PttActivity.reconnect) calls the core's reconnect(),
 * which drops the link itself, and the core registers again.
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

    /** Waits until alice is registered again on a link other than the given one; returns it. */
    private Object registeredAgain(Object oldSession) throws Exception {
        RunningCore.awaitClockRunning(() -> {
            Object now = run.serverUserField(run.alice, "session");
            return now != null && now != oldSession && run.server.registeredUsers().contains(run.alice)
                    && run.core.getSessionState() == 4;
        });
        Object now = run.serverUserField(run.alice, "session");
        assertNotSame(oldSession, now);
        return now;
    }

    @Test
    public void droppedLinkAndReconnectRegisterAgainOnANewLink() throws Exception {
        Object firstSession = run.serverUserField(run.alice, "session");
        Method close = firstSession.getClass().getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(firstSession);
        Object second = registeredAgain(firstSession);

        run.core.reconnect();
        registeredAgain(second);
    }
}
