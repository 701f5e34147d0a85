/*
 * Records one six-blob talk burst into a VoiceRecordStore, then checks that RecordedCallPlayer
 * finds it through a call history entry and plays every blob. The entry's recording key is wrapped
 * with an AES key derived from the scalar installed in the crypto bridge, and the player is given
 * that bridge along with the store directory. A latch released by the completion or error callback
 * bounds the wait, after which the played count must equal the recorded frames.
 */
package com.milalia.eptt.jcommon.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.core.ByteQueue;
import app.voice.VoiceRecordStore;

/** A call recorded burst by burst is listed and played back, blob by blob, to the voice output. */
@RunWith(RobolectricTestRunner.class)
public class RecordedCallPlayerTest {

    /** Voice output that takes each recorded blob as one frame and counts what it plays. */
    static final class CountingVoice implements RecordedCallPlayerInterface.Voice {
        /**
         * Atomic, as the player's callbacks write it and the test reads it after the latch is
         * released.
         */
        final AtomicInteger played = new AtomicInteger();

        /**
         * copyTo answers 1 and every other queue member is inert, so only blob playback is
         * counted.
         */
        @Override public int copyTo(ByteQueue.Block buffer, boolean fail) { return 1; }
        @Override public int playRecordedVoiceBlob(ByteQueue.Block block) { played.incrementAndGet(); return 0; }
        @Override public int startRecordedVoicePlayback() { return 0; }
        @Override public int stopRecordedVoicePlayback() { return 0; }
        @Override public boolean isPlaybackActive() { return false; }
        @Override public int size() { return 0; }
        @Override public int read(int bytes) { return 0; }
        @Override public int readInto(int bytes, ByteQueue.Block buffer) { return 0; }
        @Override public int writeTo(ByteQueue.Block buffer) { return 0; }
        @Override public ByteQueue.Block fromShorts(short[] array) { return null; }
        @Override public void setRange(int first, int last) { }
        @Override public void addListener(int threshold, ByteQueue.BlockListener listener) { }
        @Override public ByteQueue.Block slice(int offset, int bytes) { return null; }
        @Override public void skip(int bytes) { }
        @Override public int remaining() { return 0; }
        @Override public int peek(int bytes) { return 0; }
        @Override public int advance(int bytes) { return 0; }
        @Override public int seek(int offset) { return 0; }
        @Override public int limit(int bytes) { return 0; }
    }

    @Test
    public void aRecordedCallPlaysBack() throws Exception {
        VoicePrivacyBridge crypto = new VoicePrivacyBridge();
        byte[] pair = crypto.generateEcDsaKey();
        // The first 48 bytes of the generated array go in as the scalar and the rest as the second
        // argument.
        byte[] scalar = Arrays.copyOf(pair, 48);
        assertTrue(crypto.setEcDsaKey(scalar, Arrays.copyOfRange(pair, 48, pair.length)));
        // the call's recording key as the device keeps it: wrapped with its device key
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The wrapping key is SHA-256 of the scalar followed by the ASCII bytes of "recorded",
        // which gives a 32-byte AES key.
        sha.update(scalar);
        sha.update("recorded".getBytes(StandardCharsets.US_ASCII));
        Cipher wrap = Cipher.getInstance("AESWrap");
        wrap.init(Cipher.WRAP_MODE, new SecretKeySpec(sha.digest(), "AES"));
        byte[] recordingKey = wrap.wrap(new SecretKeySpec(new byte[32], "AES"));

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec");
        VoiceRecordStore store = new VoiceRecordStore(dir);
        UUID call = UUID.randomUUID();
        // The 42 matches the participant added to the entry below, from which the burst's username
        // "bob" is expected; the 7 must come back as globalSequenceStart.
        store.startBurst(call, 1700000000L, 42, 7);
        // Sequence numbers 0 to 5 give six blobs, so the burst must report 6 total frames and the
        // voice output must see 6 plays.
        for (int seq = 0; seq < 6; seq++) {
            ByteQueue.Block block = new ByteQueue.Block(20);
            block.readPos = 18;
            block.writePos = 2;
            block.mark = 1;
            store.recordBlob(call, seq, block);
        }
        store.stopBurst(call);

        // The entry links the call to its recording through the store UUID, the wrapped key, a
        // 12-byte nonce and the participants.
        CallHistEntry entry = new CallHistEntry();
        entry.voiceRecorderUuid = call;
        entry.voiceRecorderKey = recordingKey;
        entry.voiceRecorderNonce = new byte[12];
        entry.participants = new ArrayList<>();
        entry.participants.add(new CallHistEntry.Participant(42, "bob", "Bob", null));

        CountingVoice voice = new CountingVoice();
        RecordedCallPlayer player = new RecordedCallPlayer(dir, voice, crypto);
        assertTrue(player.hasRecordedTalkBursts(entry));
        List<RecordedTalkBurst> bursts = player.getRecordedTalkBursts(entry);
        assertEquals(1, bursts.size());
        RecordedTalkBurst burst = bursts.get(0);
        assertEquals(6, burst.totalFrames);
        assertEquals(7, burst.globalSequenceStart);
        assertEquals("bob", burst.username);

        // Either callback releases the latch, so the wait ends on success and failure alike; the
        // one-element array carries the error out of the anonymous listener.
        CountDownLatch done = new CountDownLatch(1);
        RecordedCallPlayerInterface.Listener.Error[] error = new RecordedCallPlayerInterface.Listener.Error[1];
        player.setListener(new RecordedCallPlayerInterface.Listener() {
            @Override public void playbackStarted(RecordedTalkBurst b, int frameBegin, int total) { }
            @Override public void playbackProgress(RecordedTalkBurst b, int frame, int total) { }
            @Override public void playbackPaused(RecordedTalkBurst b) { }
            @Override public void playbackComplete(RecordedTalkBurst b) { done.countDown(); }
            @Override public void playbackError(RecordedTalkBurst b, Error e, String info) { error[0] = e; done.countDown(); }
        });
        assertTrue(player.play(burst));
        // A false result means neither callback arrived within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(error[0]);
        assertEquals(6, voice.played.get());
    }
}
