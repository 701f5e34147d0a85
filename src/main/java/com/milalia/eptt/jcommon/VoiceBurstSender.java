/*
 * Collects encoded voice Blocks, passed in directly or encoded from PCM, into a pending queue and,
 * while delivery runs, passes them to an observer in bursts about once a second. Each burst sends
 * enough blobs for about one second of audio and then re-arms the timer. Delivery ends when the
 * queue is empty and recording has stopped; then the listener and the observer are both notified.
 * If delivery is stopped partway, the blobs already sent are put back ahead of the unsent ones, so
 * a later startDelivery resends from the first one.
 */
package com.milalia.eptt.jcommon;

import java.util.Vector;

import app.core3.AlarmTimerManager;
import app.core.ByteQueue;
import app.core.ByteQueue.Block;
import app.core.ByteQueue.BlockListener;
import app.core.TimerTypes;

public class VoiceBurstSender implements BlockListener {
    private final ByteQueue encoder;
    private final TimerTypes timer;
    private BlockListener observer;
    private VoiceListener listener;

    private final Vector<Block> pendingBlobs = new Vector<>();
    /**
     * Blobs already handed to the observer in the current delivery, kept until it completes so a
     * stopped delivery can be replayed.
     */
    private final Vector<Block> sentBlobs = new Vector<>();
    private boolean running = false;
    private boolean recording = false;
    private long lastBurstTime = 0;

    public interface VoiceListener {
        void voiceRecordComplete();

        void voiceDeliveryComplete();

        void voiceRecordError(int arg1);
    }

    public static void onBurstTimer(VoiceBurstSender voiceburstsender) {
        voiceburstsender.pumpBursts();
    }

    public VoiceBurstSender(ByteQueue encoder, TimerTypes timer) {
        Debugger.i("EV", "EmergencyVoice: " + encoder);

        this.encoder = encoder;
        this.timer = timer;
    }

    /**
     * blobsPerBurst is 1000 divided by blobMS, rounded up: an encoder.size() of 3 gives 60 ms and
     * 17 blobs per burst. encoder.size() must be positive for the division. The observer receives
     * clones, and it must be set before delivery starts, because bursts and completion both call
     * it.
     */
    private void pumpBursts() {
        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastBurstTime;
        final int EMERGENCY_VOICE_MARK_MS = 20;
        int blobMS = encoder.size() * EMERGENCY_VOICE_MARK_MS;
        int blobsPerBurst = 1000 / blobMS + ((1000 % blobMS) > 0 ? 1 : 0);
        Debugger.i("EV", "sendNextBurst: " + blobsPerBurst + " blobs per burst");
        int blobsThisBurst = 0;
        while (running && pendingBlobs.size() > 0 && blobsThisBurst < blobsPerBurst) {
            Block blob;
            synchronized (pendingBlobs) {
                blob = pendingBlobs.elementAt(0);
                pendingBlobs.removeElementAt(0);
            }

            sentBlobs.add(blob);
            observer.onBlock(blob.clone());
            blobsThisBurst++;
        }
        if (blobsThisBurst > 0) observer.onEmpty();

        // If we're done and encoding has stopped, then we are done
        boolean done = pendingBlobs.isEmpty() && !recording;
        // Completion can happen even when nothing was sent, so starting delivery with an empty
        // queue after recording has stopped finishes at once.
        if (done) {
            Debugger.i("EV", "done sending blobs. dump them.");
            running = false;
            while (!sentBlobs.isEmpty()) {
                sentBlobs.removeElementAt(0);
            }
            if (listener != null) listener.voiceDeliveryComplete();
            observer.onFinish();
        } else if (!running) {
            // We didn't finish. Re-queue all blobs, the already sent ones first,
            // to be sent when needed
            synchronized (pendingBlobs) {
                int count = 0;
                while (!pendingBlobs.isEmpty()) {
                    Block b = pendingBlobs.elementAt(0);
                    pendingBlobs.removeElementAt(0);
                    sentBlobs.add(b);
                    count++;
                }
                Debugger.i("EV", "did not finish sending blobs. re-queue " + count + " blobs");
                while (!sentBlobs.isEmpty()) {
                    Block b = sentBlobs.elementAt(0);
                    sentBlobs.removeElementAt(0);
                    pendingBlobs.add(b);
                }
            }
        } else {
            // Shorten the next interval by however late this burst was
            long timeout = 1000 - 50;
            // A burst 1100 ms after the last one gives a hiccup of 100 and a timeout of 850 ms. On
            // the first call lastBurstTime was just set, so the timeout stays 950 ms. With
            // recording still on and the queue empty, this path keeps re-arming and waits for new
            // blobs.
            long hiccup = (time - 1000);
            if (hiccup > 0) timeout -= hiccup;

            Debugger.i("EV", "schedule burst timer for " + timeout);
            ((AlarmTimerManager) timer).setTimer(new TimerTypes.TimerTask2() {
                @Override
                public void expired() {
                    onBurstTimer(VoiceBurstSender.this);
                }
            }, timeout);
            lastBurstTime = System.currentTimeMillis();
        }
    }

    /**
     * Tells the listener that recording completed; only stopRecord clears the recording flag.
     */
    @Override
    public void onFinish() {
        if (listener != null) listener.voiceRecordComplete();
    }

    /**
     * Drops all blobs and stops delivery without notifying the listener or the observer.
     */
    public void reset() {
        Debugger.i("EV", "quit: " + running);
        synchronized (sentBlobs) {
            while (!sentBlobs.isEmpty()) {
                sentBlobs.removeElementAt(0);
            }
        }
        synchronized (pendingBlobs) {
            while (!pendingBlobs.isEmpty()) {
                pendingBlobs.removeElementAt(0);
            }
        }
        running = false;
    }

    public void startRecord() {
        Debugger.i("EV", "startRecord: " + recording);
        recording = true;
    }

    /**
     * Returns 0 in both cases. The first burst goes out on the caller's thread.
     */
    public int startDelivery() {
        Debugger.i("EV", "startVoiceDelivery");
        if (!running) {
            running = true;
            lastBurstTime = System.currentTimeMillis();
            pumpBursts();
        } else {
            Debugger.e("EV", "already running");
        }
        return 0;
    }

    public void stopRecord() {
        Debugger.i("EV", "stopRecord: " + recording);
        recording = false;
    }

    /**
     * The next timer burst sends nothing, then either completes or re-queues, depending on the
     * queue and the recording flag.
     */
    public int stopDelivery() {
        Debugger.i("EV", "stopVoiceDelivery");
        running = false;
        return 0;
    }

    public void setListener(VoiceListener listener) {
        Debugger.i("EV", "registerListener: " + listener);
        this.listener = listener;
    }

    public void setObserver(BlockListener observer) {
        Debugger.i("EV", "registerObserver: " + observer);
        this.observer = observer;
    }

    @Override
    public void onBlock(Block blob) {
        synchronized (pendingBlobs) {
            pendingBlobs.add(blob);
        }
    }

    @Override
    public void onShorts(short[] pcm) {
        // The result of copyTo becomes the blob's mark; a failed encoding is logged and dropped.
        Block blob = encoder.fromShorts(pcm);
        if (blob != null) {
            blob.mark = encoder.copyTo(blob, false);
            synchronized (pendingBlobs) {
                pendingBlobs.add(blob);
            }
        } else {
            Debugger.w("EV", "Failed to encode PCM data");
        }
    }

    @Override
    public void onError(int error, String diagnosis) {
        Debugger.e("EV", "recorder error " + error);
        if (listener != null) listener.voiceRecordError(error);
    }

    @Override
    public void onEmpty() {
        // Intentionally empty
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean hasPendingBlobs() {
        return !pendingBlobs.isEmpty();
    }

}
