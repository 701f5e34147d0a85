package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import app.call3.CoreFacade;
import app.config.AudioPlayerProvider;

import com.milalia.eptt.android.tunables.UiTunables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E.28: the drawer's DND and duty switches go through CoreFacade to ServiceStateManager, and the
 * core reports them (IE 41) to the server, which then sees the user's new presence.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceSwitchesTest {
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
    public void dndAndDutySwitchesReachTheServer() throws Exception {
        CoreFacade facade = new CoreFacade(new AudioPlayerProvider(), new UiTunables(RuntimeEnvironment.getApplication()));
        facade.setDnd(true);
        facade.setOnDuty(true);
        RunningCore.await(() -> {
            try {
                return (Boolean) run.serverUserField(run.alice, "dnd") && (Boolean) run.serverUserField(run.alice, "dutyMode");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1, run.core.stateManager.serviceStates.dnd);

        facade.setDnd(false);
        RunningCore.await(() -> {
            try {
                return !(Boolean) run.serverUserField(run.alice, "dnd");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
