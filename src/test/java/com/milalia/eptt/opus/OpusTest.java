package com.milalia.eptt.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Voice through the vocoder: encoded to a blob that fits a data-plane packet and decoded back. */
public class OpusTest {

    static short[] tone(int samples, int rate) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return pcm;
    }

    static double energy(short[] pcm) {
        double sum = 0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        return pcm.length == 0 ? 0 : sum / pcm.length;
    }

    @Test
    public void voiceFramesAreEncodedIntoOneBlobAndDecodedBack() {
        Opus opus = new Opus();
        opus.init();
        opus.setQuality(2);
        opus.initEncoder();
        assertEquals(6 * 320, opus.getPcmLen());

        short[] pcm = tone(opus.getPcmLen(), 16000);
        byte[] blob = opus.encode(opus.getNumFrames(), pcm);
        assertTrue(blob.length <= 238);
        assertTrue(opus.isBlobValid(blob, blob.length));
        assertEquals(6, opus.getFrameCount(blob, blob.length));
        assertEquals(2, opus.getQualityForBlob(blob, blob.length));

        short[] out = opus.decode(blob, blob.length);
        assertEquals(pcm.length, out.length);
        assertTrue(energy(out) > energy(pcm) / 10);
    }

    @Test
    public void aDamagedBlobIsRefusedAndAHoleDecodesAsConcealment() {
        Opus opus = new Opus();
        opus.init();
        opus.setQuality(11);
        opus.initEncoder();
        byte[] blob = opus.encode(opus.getNumFrames(), tone(opus.getPcmLen(), 8000));
        assertFalse(opus.isBlobValid(blob, blob.length - 1));
        assertEquals(0, opus.decode(blob, blob.length - 1).length);

        byte[] hole = new byte[255];
        int len = opus.fillHole(hole, 11);
        assertTrue(opus.isBlobValid(hole, len));
        assertEquals(11 * 160, opus.decode(hole, len).length);
    }
}
