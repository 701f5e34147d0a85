/*
 * Checks how host broadcasts and telephony state reach a running core. Each test gets a fresh
 * RunningCore from setUp, and tearDown closes it. The first test turns on DND in silent mode in
 * the live configuration, changes the ringer and then the interruption filter, sends each change's
 * broadcast, and waits for the core's serviceStates.silent to follow. The second test sets the
 * shadow telephony call state to ringing and waits for the core's network monitor to report it.
 */
package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 34: with "DND in silent mode" set, the host's ringer (RingerModeReceiver) and do-not-disturb
 * filter (DndFilterReceiver) broadcasts turn the core's implicit DND on and off; a ringing cellular
 * call reaches the core's network monitor through the host's telephony callback.
 */
@RunWith(RobolectricTestRunner.class)
public class DndRingerTest {
    private final Application app = RuntimeEnvironment.getApplication();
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
    public void silentRingerAndDndFilterSetImplicitDnd() throws Exception {
        // The flag is set on the live configuration before any broadcast is sent, so the receivers
        // see it set.
        run.core.configManager.getConfiguration().activateDndInSilentMode.use = true;
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The test sends the ringer broadcast itself after each mode change.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Silent ringer gives silent == 1, and normal ringer gives 0 again.
        RunningCore.await(() -> run.core.stateManager.serviceStates.silent == 1);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        RunningCore.await(() -> run.core.stateManager.serviceStates.silent == 0);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Policy access is granted first because setInterruptionFilter needs notification policy
        // access.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        // INTERRUPTION_FILTER_NONE sets silent back to 1, this time from the filter and not the
        // ringer.
        RunningCore.await(() -> run.core.stateManager.serviceStates.silent == 1);
    }

    @Test
    public void ringingCellularCallReachesTheCore() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // The state reaches the monitor through the host callback, so the test polls before
        // asserting.
        RunningCore.await(() -> run.core.networkMonitor.getPhoneCallState() == TelephonyManager.CALL_STATE_RINGING);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, run.core.networkMonitor.getPhoneCallState());
    }
}
