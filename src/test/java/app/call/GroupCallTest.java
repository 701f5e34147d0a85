package app.call;

import android.Manifest;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

/**
 * Two clients register with the stand-in server; alice calls the group and presses PTT, the floor
 * is granted to her, and bob receives the call with alice holding the floor; her voice, encoded,
 * relayed by the server and decoded at bob's, plays on bob's speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class GroupCallTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    private static CallInstance call(CoreServiceManager c) {
        return c.coreSession.callManager.actives.isEmpty() ? null : c.coreSession.callManager.actives.get(0);
    }

    /** The talker's microphone hears a loud tone (in real time, 16 kHz); true once it plays on the listener's speaker. */
    public static AtomicBoolean hear(CoreServiceManager listener) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(i * Math.PI / 8));
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        AtomicBoolean heard = new AtomicBoolean();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            for (int i = 0; listener.audioPlayer.playerCap != null && track == listener.audioPlayer.playerCap.audioTrack && i + 1 < data.length; i += 2) {
                if (Math.abs((short) ((data[i] & 0xff) | data[i + 1] << 8)) > 1000) heard.set(true);
            }
        });
        return heard;
    }

    @Test
    public void groupCallGivesTheFloorToTheTalker() throws Exception {
        // the user has let the app use the microphone
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rc = new RunningCore();
        CoreServiceManager a = rc.core;
        // the group list as the core hands it on (the list cache's own list is typed and sorted after it is set)
        RunningCore.await(() -> a.groups != null && a.groups.getEntryByGid(rc.group) != null);
        CoreServiceManager bob = rc.startClient("CODEB2");

        a.callManager.requestGroupCall(0, a.groups.getEntryByGid(rc.group));
        RunningCore.await(() -> a.callManager.hasActiveCalls() && a.callManager.getActiveCalls()[0].getCallState() == 3);
        AtomicBoolean heard = hear(bob);
        a.updatePttState(true);
        RunningCore.awaitClockRunning(() -> call(a).callData.floorHeld);
        RunningCore.await(() -> call(bob) != null && call(bob).currentTalker != null
                && "alice".equals(call(bob).currentTalker.name));
        // alice's voice reaches bob's player (a frame that fails to decrypt is dropped before it),
        // which decodes it and plays the tone on bob's speaker
        RunningCore.await(() -> bob.audioPlayer.jitterReady[call(bob).callId] && heard.get());
        // the server sends its grant again (alice's ack was lost) while she still talks
        call(a).callProc.currentState.onFloorGrant(0, 0);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(call(a).callData.floorHeld);
        assertTrue(call(bob).currentTalker != null && "alice".equals(call(bob).currentTalker.name));
    }
}
