/*
 * Encodes mono PCM into length-prefixed Opus blobs and decodes them back for AudioEngine. The
 * current quality sets frames per blob, sample rate and bitrate for encoding, with the encoder
 * built on first need. Decode instead follows each blob's quality byte and rebuilds the decoder
 * when that needs another rate. isBlobValid checks the framing decode relies on, and fillHole
 * writes a blob made only of holes.
 */
package com.milalia.eptt.opus;

import app.codec.AudioEngine;
import app.core.DebugLog;

import io.github.jaredmdobson.OpusApplication;
import io.github.jaredmdobson.OpusDecoder;
import io.github.jaredmdobson.OpusEncoder;
import io.github.jaredmdobson.OpusException;
import io.github.jaredmdobson.OpusSignal;

/**
 * The Opus vocoder. The native jniopus library can't load on the JVM, so the work is handed on to
 * the pure-Java Opus codec (concentus).
 *
 * A blob is [frame count][quality] followed by one [length][Opus packet] per 20 ms frame. A frame
 * of length 0 is a hole: the decoder conceals it. The whole blob fits the data plane's 8-bit
 * length with room for the cipher's 16-byte padding.
 */
public final class Opus implements AudioEngine {
    /** Largest blob the data plane carries once padded for the cipher. */
    private static final int MAX_BLOB = 238;
    /**
     * Two header bytes: frame count, then quality.
     */
    private static final int HEADER = 2;

    private int debugFilter = 0;
    /**
     * Default quality 2: six 20 ms frames per blob at 16 kHz and 12000 bit/s.
     */
    private int quality = 2;
    private OpusEncoder encoder = null;
    private OpusDecoder decoder = null;
    private int encoderRate = 0;
    private int decoderRate = 0;

    @Override
    public synchronized void init() {
        decoder = newDecoder(sampleRate(quality));
    }

    @Override
    public void setDebugFilter(int filter) {
        debugFilter = filter;
    }

    /**
     * An unknown quality is ignored. A live encoder is rebuilt only when the sample rate changes,
     * i.e. moving to or from 11; otherwise only its bitrate changes. The decoder is left alone
     * since decode follows each blob's quality.
     */
    @Override
    public synchronized void setQuality(int quality) {
        if (framesFor(quality) == 0) {
            return;
        }
        this.quality = quality;
        if (encoder != null) {
            if (encoderRate != sampleRate(quality)) {
                initEncoder();
            } else {
                encoder.setBitrate(bitrate(quality));
            }
        }
    }

    @Override
    public synchronized int getNumFrames() {
        return framesFor(quality);
    }

    @Override
    public int getNumFramesForQuality(int quality) {
        return framesFor(quality);
    }

    /**
     * Samples per blob: frames times rate/50 samples per 20 ms frame, e.g. quality 2 gives 6 × 320
     * = 1920 and quality 11 gives 11 × 160 = 1760.
     */
    @Override
    public synchronized int getPcmLen() {
        return framesFor(quality) * sampleRate(quality) / 50;
    }

    @Override
    public synchronized void initEncoder() {
        try {
            encoderRate = sampleRate(quality);
            // Mono, VoIP mode, voice signal, constant bitrate.
            encoder = new OpusEncoder(encoderRate, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setSignalType(OpusSignal.OPUS_SIGNAL_VOICE);
            encoder.setUseVBR(false);
            encoder.setBitrate(bitrate(quality));
        } catch (OpusException e) {
            DebugLog.exception(e);
            encoder = null;
        }
    }

    @Override
    public synchronized void cleanupEncoder() {
        encoder = null;
    }

    @Override
    public synchronized byte[] encode(int numFrames, short[] pcm) {
        if (encoder == null) {
            initEncoder();
        }
        int frameLen = encoderRate / 50;
        int frames = Math.min(numFrames, pcm.length / frameLen);
        // Each frame spends one length byte, so what MAX_BLOB leaves after the header and those
        // bytes is split evenly and capped at 255: 6 frames get (238-2-6)/6 = 38 bytes each, 11
        // frames get 20. Math.max keeps the divisor above zero when pcm is shorter than one frame.
        int maxFrame = Math.min(255, (MAX_BLOB - HEADER - frames) / Math.max(frames, 1));
        byte[] blob = new byte[MAX_BLOB];
        blob[0] = (byte) frames;
        blob[1] = (byte) quality;
        int pos = HEADER;
        byte[] packet = new byte[maxFrame];
        for (int i = 0; i < frames; i++) {
            int len = 0;
            try {
                // On an exception len stays 0 and the frame is written as a hole.
                len = encoder.encode(pcm, i * frameLen, frameLen, packet, 0, maxFrame);
            } catch (OpusException e) {
                if ((debugFilter & DebugLog.ERROR) != 0) {
                    DebugLog.exception(e);
                }
            }
            blob[pos++] = (byte) len;
            System.arraycopy(packet, 0, blob, pos, len);
            pos += len;
        }
        byte[] out = new byte[pos];
        System.arraycopy(blob, 0, out, 0, pos);
        return out;
    }

    @Override
    public synchronized short[] decode(byte[] blob, int len) {
        if (!isBlobValid(blob, len)) {
            return new short[0];
        }
        // The rate comes from the blob's own quality byte, not this instance's, so blobs from a
        // sender at another quality decode at their own rate.
        int blobQuality = blob[1] & 0xff;
        int rate = sampleRate(blobQuality);
        if (decoder == null || decoderRate != rate) {
            decoder = newDecoder(rate);
            if (decoder == null) {
                return new short[0];
            }
        }
        int frames = blob[0] & 0xff;
        int frameLen = rate / 50;
        short[] pcm = new short[frames * frameLen];
        int pos = HEADER;
        for (int i = 0; i < frames; i++) {
            int flen = blob[pos++] & 0xff;
            try {
                // A zero-length frame is a hole: null input makes the decoder conceal it.
                decoder.decode(flen == 0 ? null : blob, pos, flen, pcm, i * frameLen, frameLen, false);
            } catch (OpusException e) {
                if ((debugFilter & DebugLog.ERROR) != 0) {
                    DebugLog.exception(e);
                }
            }
            // Advances by the stated length even after a failed frame, so later frames stay
            // aligned.
            pos += flen;
        }
        return pcm;
    }

    @Override
    public boolean isBlobValid(byte[] blob, int len) {
        if (blob == null || len < HEADER || len > blob.length) {
            return false;
        }
        int frames = blob[0] & 0xff;
        if (frames == 0 || framesFor(blob[1] & 0xff) == 0) {
            return false;
        }
        int pos = HEADER;
        for (int i = 0; i < frames; i++) {
            if (pos >= len) {
                return false;
            }
            pos += 1 + (blob[pos] & 0xff);
        }
        // The lengths must end exactly at len: with frames of 3 and 0 bytes, pos goes 2, 6, 7, so
        // only len 7 passes.
        return pos == len;
    }

    @Override
    public int getFrameCount(byte[] blob, int len) {
        return len > 0 ? blob[0] & 0xff : 0;
    }

    @Override
    public int getQualityForBlob(byte[] blob, int len) {
        return len > 1 ? blob[1] & 0xff : 0;
    }

    @Override
    public synchronized int fillHole(byte[] blob, int frames) {
        // A non-positive count means the current quality's frames, and the count is capped to what
        // blob can hold after the header.
        if (frames <= 0) {
            frames = framesFor(quality);
        }
        frames = Math.min(frames, blob.length - HEADER);
        blob[0] = (byte) frames;
        blob[1] = (byte) quality;
        for (int i = 0; i < frames; i++) {
            blob[HEADER + i] = 0;
        }
        // Every frame has length 0, so decode conceals them all; with room, quality 2 gives 6
        // frames and returns 8.
        return HEADER + frames;
    }

    private OpusDecoder newDecoder(int rate) {
        try {
            // decoderRate is set before construction; a null result makes decode return empty pcm.
            decoderRate = rate;
            return new OpusDecoder(rate, 1);
        } catch (OpusException e) {
            DebugLog.exception(e);
            return null;
        }
    }

    /** Frames per blob: quality 10 gives 3, 5 gives 4, 2 gives 6 and narrowband 11 gives 11. */
    private static int framesFor(int quality) {
        // 0 marks an unsupported quality, which setQuality and isBlobValid reject.
        switch (quality) {
            case 10: return 3;
            case 5: return 4;
            case 2: return 6;
            case 11: return 11;
            default: return 0;
        }
    }

    private static int sampleRate(int quality) {
        // Only narrowband quality 11 runs at 8 kHz; every other quality at 16 kHz.
        return quality == 11 ? 8000 : 16000;
    }

    private static int bitrate(int quality) {
        switch (quality) {
            case 10: return 24000;
            case 5: return 16000;
            case 11: return 6000;
            default: return 12000;
        }
    }
}
