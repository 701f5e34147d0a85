/*
 * Plays audio from one shared queue on a dedicated thread. Callers add buffers with write,
 * playTone and addJitterBuffer, and request an end with stop, all under the queue's monitor.
 * PlayerThread runs playLoop, which builds an AudioTrack at the current rate and takes buffers
 * from the head of the queue. It decodes voice buffers, converts big-endian samples to the track's
 * byte order and writes them. When the queue is empty it writes silence frames until a limit, a
 * stop or a restart ends the pass. A rate change sets restartRequested, and PlayerThread then runs
 * playLoop again before telling the owner that playback stopped.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;

import app.audio2.AudioBuffer;
import app.codec.AudioEngine;
import app.core.ByteQueue;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Vector;

/**
 * Plays voice and tones through an AudioTrack on its own thread. Voice blobs (queued by write) are
 * decoded with the vocoder; tones and silence are 16-bit big-endian PCM. The owner starts the
 * thread (startPlayerIfNeeded) and is told when it stops.
 */
public final class AudioPlayer {

    /**
     * Called once after the player thread's last pass; it is posted to handler when one is set.
     */
    public interface PlaybackListener {
        void onPlayerStopped(AudioPlayer p);
    }

    public final String tag;
    public final AudioEngine vocoder;
    public final PlatformTunables tunables;
    public final Handler handler;
    public PlaybackListener owner;

    public AudioAttributes audioAttributes;
    public AudioTrack audioTrack = null;
    public AudioDeviceInfo preferredDevice = null;

    /**
     * PlayerThread reads and writes running under the AudioPlayer monitor, and setNarrowband reads
     * it under the same lock. A rate change therefore either triggers a restart or finds the
     * player already stopped.
     */
    public volatile boolean running = false;
    /**
     * Ends the current pass of playLoop, after which PlayerThread starts another pass at the new
     * rate.
     */
    public volatile boolean restartRequested = false;
    public volatile boolean startDeferred = false;
    /** Set while queued data (not filler silence) is being written to the track. */
    public volatile boolean dataPlaying = false;
    public volatile boolean narrowband = false;
    public volatile boolean continuous = false;
    /**
     * playLoop ends only when stopRequested is set, the queue is empty and the clock has reached
     * stopAt.
     */
    public volatile boolean stopRequested = false;
    public volatile long stopAt = 0;

    /**
     * Counts 20 ms frames written, at least one per write; for example, 640 samples at 16 kHz
     * (frameLen 320) count as 2.
     */
    public int writtenFrames = 0;
    /**
     * A percentage added to decoded voice only; for example, 50 scales each sample by 150/100.
     */
    public int volumeBoost = 0;
    /** Bytes of one 20 ms PCM frame: 640 wideband, 320 narrowband. */
    public int frameBytes = 640;
    /** Sixteen wideband frames of silence, for warmup and jitter padding. */
    public final byte[] silenceData = new byte[10240];
    /**
     * Also serves as the lock for every queue change. Buffers with mode 1 hold vocoder blobs, and
     * buffers with mode 3 are looping tones that stay at the head of the queue.
     */
    public final Vector<AudioBuffer> queue = new Vector<>();

    public AudioPlayer(String tag, AudioEngine vocoder, PlatformTunables tunables, Handler handler) {
        this.tag = tag;
        this.vocoder = vocoder;
        this.tunables = tunables;
        this.handler = handler;
    }

    public final synchronized void setAudioAttributes(AudioAttributes attributes) {
        this.audioAttributes = attributes;
    }

    /**
     * Falls back to the tunables stream when no attributes were set.
     */
    public final int getStreamType() {
        AudioAttributes attributes = audioAttributes;
        return attributes != null ? attributes.getVolumeControlStream() : tunables.audioStream;
    }

    /** The device the track plays on, null while it is not playing. */
    public final AudioDeviceInfo getRoutedDevice() {
        AudioTrack track = audioTrack;
        return track != null ? track.getRoutedDevice() : null;
    }

    /**
     * Saved for the next track that playLoop creates and applied to the current track at once; a
     * null device is saved but leaves the current track unchanged.
     */
    public final void setPreferredDevice(AudioDeviceInfo device) {
        preferredDevice = device;
        AudioTrack track = audioTrack;
        if (track != null && device != null) {
            track.setPreferredDevice(device);
        }
    }

    /** A change of rate restarts a running track at the new rate. */
    public final synchronized void setNarrowband(boolean nb) {
        // Setting the same rate again does nothing. frameBytes sizes the silence that
        // addJitterBuffer queues later.
        if (narrowband != nb) {
            narrowband = nb;
            frameBytes = nb ? 320 : 640;
            if (running) {
                restartRequested = true;
            }
        }
    }

    public final void setContinuous(boolean c) {
        continuous = c;
    }

    /**
     * Both conditions must hold: running is cleared by PlayerThread, and audioTrack is nulled in
     * playLoop's finally block.
     */
    public final boolean isStopped() {
        return !running && audioTrack == null;
    }

    /** Puts frames of silence ahead of the voice that follows, so it plays without gaps. */
    public final void addJitterBuffer(int frames) {
        synchronized (queue) {
            // silenceData holds exactly 16 wideband frames, so the silence goes in chunks of at
            // most 16 frames. For example, 20 frames at 640 bytes give one buffer of 10240 bytes
            // and one of 2560.
            for (; frames > 16; frames -= 16) {
                queue.addElement(new AudioBuffer(silenceData, 0, 16 * frameBytes));
            }
            if (frames > 0) {
                queue.addElement(new AudioBuffer(silenceData, 0, frames * frameBytes));
            }
            queue.notifyAll();
        }
    }

    /**
     * Queues a voice blob for decoding. The block is copied, as the caller may reuse it. Returns
     * the bytes queued.
     */
    public final int write(ByteQueue.Block blk, boolean fill) {
        if (vocoder == null || blk == null || blk.data == null) {
            return 0;
        }
        // Copies only the first readPos bytes of the block.
        byte[] copy = new byte[blk.readPos];
        System.arraycopy(blk.data, 0, copy, 0, blk.readPos);
        synchronized (queue) {
            queue.addElement(new AudioBuffer(copy, 0, copy.length));
            // Mode 1 tells playLoop to decode the buffer with the vocoder and apply volumeBoost.
            queue.lastElement().mode = 1;
            queue.notifyAll();
        }
        return copy.length;
    }

    /** Alias the call side uses for tones. */
    public final boolean play(byte[] tone, int gain, boolean loop) {
        return playTone(tone, gain, loop);
    }

    /**
     * Queues a tone at gain percent (100 plays it as recorded). With loop the tone is queued until
     * stop. Returns true when the tone was queued.
     */
    public final boolean playTone(byte[] tone, int gain, boolean loop) {
        if (tone == null || tone.length < 2) {
            return false;
        }
        // The length is rounded down to even, so an odd last byte is dropped. Each big-endian
        // sample is scaled and clamped; for example, 20000 at gain 200 becomes 40000, which clamps
        // to 32767.
        byte[] scaled = new byte[tone.length & ~1];
        for (int i = 0; i + 1 < scaled.length; i += 2) {
            int s = (short) (((tone[i] & 0xff) << 8) | (tone[i + 1] & 0xff));
            s = clamp(s * gain / 100);
            scaled[i] = (byte) (s >> 8);
            scaled[i + 1] = (byte) s;
        }
        synchronized (queue) {
            AudioBuffer buffer = new AudioBuffer(scaled, 0, scaled.length);
            if (loop) {
                // playLoop never removes a mode 3 buffer, so the tone replays on every pass until
                // stop removes it.
                buffer.mode = 3;
            }
            queue.addElement(buffer);
            queue.notifyAll();
        }
        return true;
    }

    /**
     * Stops the player. With drain the queued data plays out first; delayMs keeps the track open
     * that much longer.
     */
    public final void stop(boolean drain, long delayMs) {
        Debugger.i(tag, "AUDIO PLAYER STOP, drain=" + drain + ", delay=" + delayMs);
        synchronized (queue) {
            // Without drain, everything queued is dropped. With drain, only looping tones are
            // removed, so voice and silence still play out. Walking backward keeps the indices
            // valid while elements are removed.
            if (!drain) {
                queue.removeAllElements();
            } else {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    if (queue.elementAt(i).mode == 3) {
                        queue.removeElementAt(i);
                    }
                }
            }
            stopAt = System.currentTimeMillis() + delayMs;
            stopRequested = true;
            queue.notifyAll();
        }
    }

    public final class PlayerThread extends Thread {
        public PlayerThread() {
            super("AudioPlayer-" + tag);
        }

        @Override
        public final void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            boolean again = true;
            while (again) {
                again = false;
                // Each pass starts with no stop pending, including a pass that follows a restart.
                stopRequested = false;
                playLoop();
                synchronized (AudioPlayer.this) {
                    if (restartRequested) {
                        restartRequested = false;
                        running = true;
                        again = true;
                    } else {
                        running = false;
                    }
                }
            }
            Debugger.i(tag, "AUDIO PLAYER STOPPED");
            // The owner is read once, so the posted callback goes to the owner present when the
            // thread ended.
            final PlaybackListener listener = owner;
            if (listener != null) {
                if (handler != null) {
                    handler.post(() -> listener.onPlayerStopped(AudioPlayer.this));
                } else {
                    listener.onPlayerStopped(AudioPlayer.this);
                }
            }
        }
    }

    public final void playLoop() {
        // Fixed for the whole pass. frameLen is the number of samples in 20 ms: 320 at 16 kHz, 160
        // at 8 kHz.
        final int rate = narrowband ? 8000 : 16000;
        final int frameLen = rate / 50;
        AudioTrack track;
        try {
            // The track buffer holds at least four 16-bit frames; for example, 320 × 2 × 4 = 2560
            // bytes wideband.
            int minBuffer = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioAttributes attributes = audioAttributes;
            if (attributes == null) {
                attributes = new AudioAttributes.Builder().setUsage(tunables.audioUsage).build();
            }
            track = new AudioTrack.Builder()
                    .setAudioAttributes(attributes)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(rate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setBufferSizeInBytes(Math.max(minBuffer, frameLen * 2 * 4))
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            if (preferredDevice != null) {
                track.setPreferredDevice(preferredDevice);
            }
            // The track is published before play so that getRoutedDevice and setPreferredDevice
            // can reach it.
            audioTrack = track;
            track.play();
        } catch (Exception e) {
            Debugger.e(tag, "AudioTrack create failed", e);
            // If creation fails the pass ends at once, and PlayerThread clears running unless a
            // restart is pending.
            audioTrack = null;
            return;
        }

        final short[] silence = new short[frameLen];
        int silentFrames = 0;
        try {
            while (!restartRequested) {
                AudioBuffer buffer;
                synchronized (queue) {
                    // Stopping waits for an empty queue, so a draining stop plays everything
                    // first. Until stopAt arrives, silence keeps the track open.
                    if (queue.isEmpty() && stopRequested && System.currentTimeMillis() >= stopAt) {
                        break;
                    }
                    buffer = queue.isEmpty() ? null : queue.firstElement();
                    // A looping tone is only read here, so it stays at the head of the queue.
                    if (buffer != null && buffer.mode != 3) {
                        queue.removeElementAt(0);
                    }
                }
                short[] pcm;
                if (buffer == null) {
                    // onPlayedOut is called once, on the change from queued data to an empty
                    // queue.
                    if (dataPlaying) {
                        dataPlaying = false;
                        onPlayedOut();
                    }
                    // Nothing queued: keep the track fed with silence, and end after
                    // playerMaxNumSilentFrames unless the player runs continuously.
                    if (!continuous && !stopRequested && ++silentFrames > tunables.playerMaxNumSilentFrames) {
                        break;
                    }
                    pcm = silence;
                } else {
                    silentFrames = 0;
                    dataPlaying = true;
                    // Only voice gets the boost; tones and jitter silence are written as queued.
                    if (buffer.mode == 1) {
                        pcm = vocoder.decode(buffer.data, buffer.length);
                        applyBoost(pcm);
                    } else {
                        pcm = toShorts(buffer.data, buffer.offset, buffer.length);
                    }
                }
                // An empty result writes nothing and counts no frame.
                if (pcm.length > 0) {
                    byte[] out = toTrackBytes(pcm);
                    track.write(out, 0, out.length);
                    writtenFrames += Math.max(1, pcm.length / frameLen);
                }
            }
        } catch (Exception e) {
            Debugger.e(tag, "player loop", e);
        } finally {
            // Runs after an exception as well. dataPlaying is cleared here without calling
            // onPlayedOut.
            dataPlaying = false;
            try {
                track.stop();
                track.release();
            } catch (Exception e) {
                Debugger.e(tag, "AudioTrack release", e);
            }
            audioTrack = null;
        }
    }

    /**
     * The queue has played out: a recorder start that startVoiceRecordInternal left pending for the
     * grant tone goes ahead now (as setRecordingAllowed does for a start that waited for permission).
     */
    public final void onPlayedOut() {
        // Does nothing unless the owner is a VoiceAudioController.
        if (!(owner instanceof VoiceAudioController)) {
            return;
        }
        final VoiceAudioController va = (VoiceAudioController) owner;
        Runnable start = () -> {
            // Checks and clears the pending flag under callRecordingState, so the recorder starts
            // at most once for each pending request.
            synchronized (va.callRecordingState) {
                if (va.recorderStartPending && !va.recorderStartPendingNoPermission && va.recorder != null) {
                    va.recorderStartPending = false;
                    Debugger.i("Audio", "tone done, startRecorder");
                    va.recorder.enableDeliverAudio();
                    va.recorder.startRecord();
                }
            }
        };
        // The start is posted to handler when one is set, so it runs off the player thread.
        if (handler != null) {
            handler.post(start);
        } else {
            start.run();
        }
    }

    /**
     * For example, a boost of 20 turns 30000 into 36000, which clamps to 32767.
     */
    public final void applyBoost(short[] pcm) {
        int boost = volumeBoost;
        if (boost > 0) {
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) clamp(pcm[i] * (100 + boost) / 100);
            }
        }
    }

    /**
     * Reads big-endian pairs; with an odd length the last byte is ignored.
     */
    public static short[] toShorts(byte[] data, int offset, int length) {
        short[] pcm = new short[length / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (((data[offset + 2 * i] & 0xff) << 8) | (data[offset + 2 * i + 1] & 0xff));
        }
        return pcm;
    }

    /** 16-bit PCM in the track's (little-endian) byte order. */
    public static byte[] toTrackBytes(short[] pcm) {
        byte[] out = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            out[2 * i] = (byte) pcm[i];
            out[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return out;
    }

    /**
     * Keeps scaled samples within the signed 16-bit range.
     */
    public static int clamp(int s) {
        return s > Short.MAX_VALUE ? Short.MAX_VALUE : (s < Short.MIN_VALUE ? Short.MIN_VALUE : s);
    }
}
