package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import app.audio3.CallInfo;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Zebra;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Hardware PTT keys. A vendor key broadcast reaches the PTT state machine through the
 * receiver the core loads from the manifest's genericButtonReceiver list and takes and gives back
 * the floor of the group call in progress; the headset media
 * button through the media session's callback and the button state machine; a critical-
 * communication key through the manifest's receiver and the app's local PTT broadcast. Each press
 * and release the state machine hands on is answered with the app's PTT_PRESS / PTT_RELEASE
 * broadcast. A Zebra Wi-Fi call (its phone-state broadcast) keeps the keys from starting PTT.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareButtonTest {
    private static final int PRESSED = 1;
    private static final int RELEASED = 2;
    private final Application app = RuntimeEnvironment.getApplication();
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        // the device's tunables (a Zebra here), read when the core loads its button receivers
        PlatformTunablesHelper.setTunables(new Zebra());
        run = new RunningCore();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private boolean broadcast(String action) {
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static Intent zebraKey(int action) {
        return new Intent("com.symbol.button.L2")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_L2));
    }

    @Test
    public void zebraSideButtonTakesAndGivesBackTheFloor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RunningCore.await(() -> run.core.groups != null && run.core.groups.getEntryByGid(run.group) != null);
        run.core.callManager.requestGroupCall(0, run.core.groups.getEntryByGid(run.group));
        RunningCore.await(() -> run.core.callManager.hasActiveCalls() && run.core.callManager.getActiveCalls()[0].getCallState() == 3);
        CallInfo call = run.core.callManager.getActiveCalls()[0];
        PttButtonStateMachine ptt = run.core.pttStateMachine;
        app.sendBroadcast(zebraKey(KeyEvent.ACTION_DOWN));
        // the floor is granted on the call (position 2)
        RunningCore.awaitClockRunning(() -> ptt.state == PRESSED && broadcast("com.milalia.eptt.android.PTT_PRESS") && call.getPosition() == 2);
        app.sendBroadcast(zebraKey(KeyEvent.ACTION_UP));
        RunningCore.awaitClockRunning(() -> ptt.state == RELEASED && broadcast("com.milalia.eptt.android.PTT_RELEASE") && call.getPosition() == 0);
    }

    @Test
    public void headsetButtonIsPttPressAndRelease() throws Exception {
        PttButtonStateMachine ptt = run.core.pttStateMachine;
        // where the host's media session hands the headset key to the program
        MediaSessionCompat.Callback session = run.core.audioPlayer.mediaButtonHandler.sessionCallback;
        assertTrue(session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK))));
        RunningCore.await(() -> ptt.state == PRESSED && broadcast("com.milalia.eptt.android.PTT_PRESS"));
        assertTrue(session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK))));
        RunningCore.await(() -> ptt.state == RELEASED && broadcast("com.milalia.eptt.android.PTT_RELEASE"));
    }

    @Test
    public void criticalCommunicationKeyIsPttPressWhileTheServiceRuns() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ESChatService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1)));
        RunningCore.await(() -> run.core.pttStateMachine.state == PRESSED);
    }

    @Test
    public void zebraPttIsIgnoredWhileAWifiCallRings() throws Exception {
        app.sendBroadcast(new Intent("wfc.voice.PHONE_STATE").putExtra("state", "RINGING"));
        RunningCore.await(() -> run.core.networkMonitor.getPhoneCallState() == TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(zebraKey(KeyEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(RELEASED, run.core.pttStateMachine.state);
    }
}
