package app.viewmodel;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.ViewModelProvider;

import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;
import app.core.ByteQueue;
import app.voice.VoiceRecordStore;

import com.milalia.eptt.android.PttApp;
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
import org.robolectric.RuntimeEnvironment;

/**
 * The playback screen's view model lists a recorded call's talk bursts through the bound
 * core's recording player (RecordedCallPlayer over the core's recording store); the account has
 * recording on (feature key int 6) from the server's set-up. The entry the recents screen selects
 * reaches the playback screen through the player they share.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackViewModelTest {
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        // the administrator gives alice's account call recording, kept 24 h
        run = new RunningCore(r -> r.server.setFeatureKeyInt(r.alice, 6, 24));
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void recordedBurstsOfACallAreListed() throws Exception {
        CoreServiceManager core = run.core;
        RunningCore.await(() -> core.playbackManager != null);
        VoiceRecordStore store = core.playbackManager.recorder;
        UUID call = UUID.randomUUID();
        record(store, call, 1700000000L, run.bob, 6);
        // shorter than MIN_BURST_LEN (5 frames): kept on disk but not listed
        record(store, call, 1700000005L, run.alice, 4);
        CallHistEntry entry = new CallHistEntry();
        entry.voiceRecorderUuid = call;
        entry.participants = new ArrayList<>();
        entry.participants.add(new CallHistEntry.Participant(run.bob, "bob", "Bob", "B"));

        ViewModelProvider.Factory factory = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(),
                (PttApp) RuntimeEnvironment.getApplication()).viewModelFactoryProvider.get();
        // the recents screen's view model selects the entry; the playback screen's own view model
        // plays the entry of the shared player (BasePlayBackFragment.resumePlaybackContext)
        factory.create(PlayBackViewModel.class).loadRecordedTalkBursts(entry);
        PlayBackViewModel vm = factory.create(PlayBackViewModel.class);
        vm.loadRecordedTalkBursts(vm.playBackUseCase.getEntry());
        RunningCore.await(() -> vm.recordedTalkBursts.getValue() != null);
        List<RecordedTalkBurst> bursts = vm.recordedTalkBursts.getValue();
        assertEquals(1, bursts.size());
        assertEquals(6, bursts.get(0).totalFrames);
        assertEquals("bob", bursts.get(0).username);
    }

    /** One talk burst of the given frames, as the call's voice path records it. */
    private static void record(VoiceRecordStore store, UUID call, long ts, int uid, int frames) {
        store.startBurst(call, ts, uid, 7);
        for (int seq = 0; seq < frames; seq++) {
            ByteQueue.Block block = new ByteQueue.Block(20);
            block.readPos = 18;
            block.writePos = 2;
            block.mark = 1;
            store.recordBlob(call, seq, block);
        }
        store.stopBurst(call);
    }
}
