/*
 * Encodes a 440 Hz tone with Opus, queues the encoded bytes as one block in an AudioPlayer and
 * runs its player thread. Robolectric's ShadowAudioTrack is then used to check that loud PCM
 * reached the track, and the test checks that the player called its owner and reports itself
 * stopped. The listener sits in a field so tearDown can remove it, since ShadowAudioTrack
 * registers listeners through static methods.
 */
package app.audio;

import static org.junit.Assert.assertTrue;

import app.core.ByteQueue;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.opus.Opus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A received voice blob is decoded and played through the AudioTrack; the player then stops. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final ShadowAudioTrack.OnAudioDataWrittenListener[] listener = new ShadowAudioTrack.OnAudioDataWrittenListener[1];

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener[0]);
    }

    @Test
    public void voiceBlobIsDecodedOntoTheTrack() throws Exception {
        Opus opus = new Opus();
        opus.init();
        opus.initEncoder();
        short[] pcm = new short[opus.getPcmLen()];
        for (int i = 0; i < pcm.length; i++) {
            // A 440 Hz sine sampled at 16 kHz with amplitude 8000, well above the peak of 1000
            // required at the end.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        byte[] blob = opus.encode(opus.getNumFrames(), pcm);
        ByteQueue.Block block = new ByteQueue.Block(blob.length + 16);
        System.arraycopy(blob, 0, block.data, 0, blob.length);
        block.readPos = blob.length;

        long[] loudest = new long[1];
        listener[0] = (track, data, format) -> {
            long peak = 0;
            for (int i = 0; i + 1 < data.length; i += 2) {
                // Samples are little-endian 16-bit, and the low byte is masked to stop sign
                // extension; bytes 0x18, 0xFC give -1000, whose absolute value 1000 becomes the
                // peak.
                peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            }
            // The listener runs on the player's thread, so the lock makes its result visible to
            // the test thread.
            synchronized (loudest) {
                loudest[0] = Math.max(loudest[0], peak);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener[0]);

        AudioPlayer player = new AudioPlayer("CAP", opus, new PlatformTunables(), null);
        CountDownLatch stopped = new CountDownLatch(1);
        player.owner = p -> stopped.countDown();
        player.write(block, false);
        player.running = true;
        player.new PlayerThread().start();

        // Waits at most ten seconds, so a player that never stops fails the test instead of
        // hanging it.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        assertTrue(player.isStopped());
        synchronized (loudest) {
            assertTrue("decoded voice reached the track", loudest[0] > 1000);
        }
    }
}
