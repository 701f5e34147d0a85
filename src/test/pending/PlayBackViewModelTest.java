package app.viewmodel;

import static org.junit.Assert.assertEquals;

import app.audio3.CallRecordingPlayer;
import app.call3.TalkBurstPlayer;
import app.core.ByteQueue;
import app.voice.VoiceRecordStore;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * F.30: the playback screen's view model lists a recorded call's talk bursts through the bound
 * core's recording player (RecordedCallPlayer over the core's recording store).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackViewModelTest {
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
    public void recordedBurstsOfACallAreListed() throws Exception {
        CoreServiceManager core = run.core;
        // As updatePlaybackManager makes it for an account with call recording (24 h retention);
        // the stand-in server's accounts have recording off.
        core.playbackManager = new CallRecordingPlayer(core.context, core.audioPlayer, core.logFilter,
                core.recentsManager, core.getUsername(), 24, core.looper);
        VoiceRecordStore store = core.playbackManager.recorder;
        UUID call = UUID.randomUUID();
        store.startBurst(call, 1700000000L, run.bob, 7);
        for (int seq = 0; seq < 4; seq++) {
            ByteQueue.Block block = new ByteQueue.Block(20);
            block.readPos = 18;
            block.writePos = 2;
            block.mark = 1;
            store.recordBlob(call, seq, block);
        }
        store.stopBurst(call);
        CallHistEntry entry = new CallHistEntry();
        entry.voiceRecorderUuid = call;
        entry.participants = new ArrayList<>();
        entry.participants.add(new CallHistEntry.Participant(run.bob, "bob", "Bob", "B"));

        PlayBackViewModel vm = new PlayBackViewModel(new TalkBurstPlayer());
        vm.loadRecordedTalkBursts(entry);
        RunningCore.await(() -> vm.recordedTalkBursts.getValue() != null);
        List<RecordedTalkBurst> bursts = vm.recordedTalkBursts.getValue();
        assertEquals(1, bursts.size());
        assertEquals(4, bursts.get(0).totalFrames);
        assertEquals("bob", bursts.get(0).username);
    }
}
