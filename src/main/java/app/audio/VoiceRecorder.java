/*
 * Captures microphone PCM on a worker thread and hands fixed-size frames to the controller's
 * recording observer. startRecord builds the AudioRecord and encoder, sets state to STARTING and,
 * if no loop is running, starts a thread that executes run. run waits while IDLE, promotes
 * STARTING to RECORDING, and reads frames until state becomes STOPPING or running is cleared; its
 * finally block then calls cleanup, which releases everything and returns state to IDLE.
 * stopRecord and quit signal the loop by changing state or running and calling notifyAll on this
 * object's monitor, which is the monitor the loop waits on. onRoutingChanged tracks input-device
 * switches on the handler thread and forwards them to the route manager.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.os.Build;
import android.os.Handler;

import app.layout.AppUtils;

import app.injection.CallbackDispatcher;

import app.codec.AudioEngine;

import com.milalia.eptt.android.common.AudioDevice;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.AudioRouteManager;

public final class VoiceRecorder extends Thread {
    /**
     * Supplies the frame length through getPcmLen and owns the encoder; this class locks on it
     * around initEncoder and cleanupEncoder.
     */
    public final AudioEngine vocoder;
    public final PlatformTunables platformTunables;
    /**
     * Must be a VoiceAudioController, because run and onRoutingChanged cast it without checking.
     */
    public RecorderListener listener;
    public AudioRecord audioRecord = null;
    /**
     * Records whether initEncoder has run, so cleanup calls cleanupEncoder only for an initialized
     * encoder; it is read and written under the vocoder lock.
     */
    public boolean encoderInitialized = false;
    /**
     * Set by startRecord before it spawns the thread; quit, or an exception in run, clears it to
     * end the outer loop.
     */
    public boolean running;
    /**
     * The thread started by startRecord; that thread clears it on exit, so startRecord can tell
     * whether an old loop is still finishing.
     */
    private Thread recordThread = null;
    /**
     * Set when startRecord arrives while a quitting thread is still alive; that thread replays
     * startRecord after its final cleanup. stopRecord and quit clear it.
     */
    private boolean restartPending = false;
    public enum State {
        IDLE,
        STARTING,
        RECORDING,
        STOPPING
    }
    /**
     * Changed under this object's lock by the control methods and read by the loop; cleanup resets
     * it to IDLE after every recording cycle.
     */
    public State state = State.IDLE;
    public final Handler handler;
    /**
     * Counts short or failed reads since the last startRecord; successful reads do not reset it.
     */
    public int readFailures = 0;
    /**
     * When false, the loop keeps reading but drops frames without delivering or counting them;
     * quit turns it back on.
     */
    public boolean deliverAudio = true;
    /**
     * Passed to setAudioSource, so it only takes effect when a new AudioRecord is built.
     */
    public int micSource = 0;
    /**
     * Applied to a new AudioRecord only when platformTunables.allowInputAudioPathConfiguration is
     * true.
     */
    public android.media.AudioDeviceInfo preferredDevice = null;
    /**
     * The last device reported by the routing callback; it is cleared whenever the recorder is
     * built or released.
     */
    public android.media.AudioDeviceInfo routedDevice = null;
    /**
     * Selects 8000 Hz instead of 16000 Hz; change it through setNarrowband so that an active
     * session is torn down first.
     */
    public boolean narrowband = false;

    public interface RecorderListener { }

    public VoiceRecorder(AudioEngine vocoder, PlatformTunables pt, Handler handler) {
        Debugger.i("Recorder", "new");
        this.vocoder = vocoder;
        this.platformTunables = pt;
        this.handler = handler;
        this.running = false;
    }

    public synchronized void enableDeliverAudio() {
        Debugger.w("Recorder", "setDeliverAudio=true");
        deliverAudio = true;
    }

    public synchronized void cleanup() {
        Debugger.i("Recorder", "cleanup");
        // The encoder flag is checked and cleared under the same vocoder lock that startRecord
        // uses.
        synchronized (vocoder) {
            if (encoderInitialized) {
                encoderInitialized = false;
                vocoder.cleanupEncoder();
            }
        }
        if (audioRecord != null) {
            Debugger.i("Recorder", "cleanup audioRecord");
            // stop is issued only while capturing, and release only once the recorder reached
            // STATE_INITIALIZED.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
            audioRecord = null;
            routedDevice = null;
        }
        state = State.IDLE;
    }

    /**
     * Replaces audioRecord without releasing the old one, so callers release it first, and
     * startRecord calls this only when it is null.
     */
    public void createAudioRecord() {
        // One frame of 16-bit samples at two bytes each: if getPcmLen returns 320, the buffer is
        // 640 bytes, which is 20 ms at 16000 Hz or 40 ms at 8000 Hz.
        final var bufferSize = vocoder.getPcmLen() * 2;
        audioRecord = new AudioRecord.Builder().
                setAudioSource(micSource).
                setAudioFormat(new AudioFormat
                        .Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(narrowband ? 8000 : 16000)
                        .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        .build()).
                setBufferSizeInBytes(bufferSize).
                build();
        // A fresh recorder has no known route, so the next routing callback is treated as a first
        // report rather than as a change.
        routedDevice = null;
        // Routing listeners exist from API 24 on; callbacks arrive on handler, not on the record
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audioRecord.addOnRoutingChangedListener((AudioRouting.OnRoutingChangedListener) rtg -> onRoutingChanged(this, rtg), handler);
        }
        if (platformTunables.allowInputAudioPathConfiguration && preferredDevice != null) {
            Debugger.i("Recorder", new StringBuilder("set preferredDevice ").append(preferredDevice.getProductName()).
                    append("(").
                    append(AudioDevice.typeStr(preferredDevice.getType())).append(")").toString());
            // A rejected preference is only logged, and the recorder is kept.
            if (!audioRecord.setPreferredDevice(preferredDevice)) {
                Debugger.w("Recorder", new StringBuilder("set preferredDevice failed ").append(preferredDevice.getProductName()).
                        append("(").
                        append(AudioDevice.typeStr(preferredDevice.getType())).append(")").toString());
            }
        }
    }

    /**
     * routeChange is true only when a previous routed device existed and differs. The route
     * manager is told whenever the route changed or does not match preferredDevice. This path
     * requires listener to be a VoiceAudioController and its deviceChangeCallback a CallbackDispatcher
     * wrapping an AudioRouteManager.
     */
    public static void onRoutingChanged(VoiceRecorder vr, android.media.AudioRouting rtg) {
        final var dev = rtg.getRoutedDevice();
        // A null routed device is ignored, and routedDevice keeps its old value.
        if (dev != null) {
            boolean routeChange = false;
            // With no earlier device, routeChange stays false, so the first report after
            // createAudioRecord or cleanup never counts as a change by itself.
            if (vr.routedDevice != null) {
                if (vr.routedDevice.getType() != dev.getType() ||
                    vr.routedDevice.getId() != dev.getId()) {
                    routeChange = true;
                }
            }
            // Stored before the preferredDevice check, so the next callback compares against this
            // device.
            vr.routedDevice = dev;
            Debugger.i("Recorder", new StringBuilder("Audio Route Changed: ")
                    .append("change=").append(routeChange).append(", ")
                    .append("device=").append(dev.getProductName())
                    .append("(").append(AudioDevice.typeStr(dev.getType())).append(")")
                    .toString());
            // Example: if preferredDevice is null, every non-null report reaches the manager; if
            // the preferred device has the same type and id and there was no change, nothing is
            // forwarded.
            if (routeChange || vr.preferredDevice == null || vr.preferredDevice.getType() != dev.getType() || vr.preferredDevice.getId() != dev.getId()) {
                final var controller = (VoiceAudioController) vr.listener;
                Debugger.i("Audio", new StringBuilder("audioRouteChanged: ").append(dev.getProductName())
                        .append("(").append(AudioDevice.typeStr(dev.getType())).append(")")
                        .toString());
                final var routeListener = controller.deviceChangeCallback;
                if (routeListener != null) {
                    final var manager = (AudioRouteManager) ((CallbackDispatcher) routeListener).target;
                    manager.updateInUseState(dev);
                }
            }
        }
    }

    /**
     * Only a real change tears the session down; the next startRecord then builds a recorder at
     * the new rate.
     */
    public synchronized void setNarrowband(boolean nb) {
        if (narrowband != nb) {
            AppUtils.logBoolean("Configure recorder for narrowband=", nb, "Recorder");
            quit();
            narrowband = nb;
        }
    }

    /**
     * Ends the loop, wakes it with notifyAll, drops any pending restart and re-enables delivery;
     * the thread exits after its final cleanup.
     */
    public synchronized void quit() {
        Debugger.i("Recorder", "quit");
        if (state != State.IDLE) {
            stopRecord();
        }
        running = false;
        restartPending = false;
        enableDeliverAudio();
        notifyAll();
    }

    public synchronized void startRecord() {
        Debugger.w("Recorder", new StringBuilder("startRecord, deliverAudio=").append(deliverAudio).toString());
        // A thread that has quit restarts the session itself once its cleanup is done.
        if (!running && recordThread != null && recordThread.isAlive() && recordThread != Thread.currentThread()) {
            restartPending = true;
            return;
        }
        readFailures = 0;
        // An existing recorder is reused as is; only a missing one leads to creation and encoder
        // initialization.
        if (audioRecord == null) {
            try {
                createAudioRecord();
                Debugger.i("Recorder", "AudioRecorder created, state=" + audioRecord.getState() + ", micSource=" + micSource);
                // initEncoder runs only while the flag is false, so repeated startRecord calls do
                // not re-initialize the encoder until cleanup clears it.
                synchronized (vocoder) {
                    if (!encoderInitialized) {
                        vocoder.initEncoder();
                    }
                    encoderInitialized = true;
                }
                Debugger.i("Recorder", "AudioRecorder vocoder initialized, vocoder.getPcmLen(): " + vocoder.getPcmLen());
                // An uninitialized recorder is not started here; the loop detects this and
                // rebuilds it.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.startRecording();
                }
                Debugger.i("Recorder", "AudioRecorder started, recorderState=" + audioRecord.getState());
            } catch (Exception e) {
                Debugger.e("Recorder", new StringBuilder("AudioRecord exception: ").append(e.getMessage()).toString(), e);
                // cleanup nulls audioRecord, which makes the state assignment below choose
                // STOPPING.
                cleanup();
            }
            // Set only when no recorder existed. A failed creation goes to STOPPING, so the run
            // loop reports the stop; an existing recorder leaves state unchanged.
            state = audioRecord != null ? State.STARTING : State.STOPPING;
        }
        // If for some reason, the recorder thread is not running, start it.
        if (!running) {
            Debugger.e("Recorder", "Record thread not running, starting new thread");
            // running is set before start, so a second startRecord before the thread begins does
            // not spawn another one.
            running = true;
            recordThread = new Thread(this, "VoiceRecorder");
            recordThread.start();
        }
        // Wakes the loop thread if it is waiting in the IDLE branch.
        notify();
    }

    /**
     * Only an active session moves to STOPPING; IDLE and STOPPING are left alone. The loop sees
     * the change on its next check, and its finally block cleans up.
     */
    public synchronized void stopRecord() {
        Debugger.i("Recorder", "stopRecord");
        restartPending = false;
        if (state == State.STARTING || state == State.RECORDING) {
            state = State.STOPPING;
            notifyAll();
        }
    }

    @Override
    public void run() {
        Debugger.i("Recorder", new StringBuilder("start recorder run loop, thread id=").append(getId()).toString());
        // Raises this thread to urgent-audio priority so that reads keep pace with capture.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        running = true;
        while (running) {
            try {
                synchronized (this) {
                    // Waits only while IDLE; STARTING, STOPPING, or running cleared by quit let
                    // the thread through. An exception from wait is logged and the condition is
                    // checked again.
                    while (running && state == State.IDLE) {
                        try {
                            Debugger.i("Recorder", "Recorder.wait()");
                            wait();
                            Debugger.i("Recorder", "Recorder woke up");
                        } catch (Exception ex) {
                            Debugger.e("Recorder", "wait", ex);
                        }
                    }
                }

                Debugger.i("Recorder", "Enter recorder loop, running=" + running + ", state=" + state);
                synchronized (this) {
                    // STOPPING is left as is, so a failed creation skips the read loop and goes
                    // straight to cleanup and the recorderStopped report.
                    if (state == State.STARTING) {
                        state = State.RECORDING;
                    }
                }
                while (running && state == State.RECORDING) {
                    if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            Debugger.i("Recorder", "Starting Recorder");
                            audioRecord.startRecording();
                        }
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            // A new array is allocated per frame and handed to onShorts, so the
                            // loop never overwrites an array the observer received.
                            short[] readBuf = new short[vocoder.getPcmLen()];
                            final int minBytesRead = AudioRecord.ERROR;
                            // For a short array, read returns the number of shorts read or a
                            // negative error code, so a complete frame equals getPcmLen.
                            int bytesRead = audioRecord.read(readBuf, 0, vocoder.getPcmLen());
                            // An ERROR result stops the session; with deliverAudio on, it also
                            // falls into the short-read branch below and counts as a failure.
                            if (bytesRead == minBytesRead) {
                                Debugger.i("Recorder", "No data");
                                if (listener != null) {
                                    final var obs = ((VoiceAudioController)listener).getRecordingObserver();
                                    if (obs != null) {
                                        obs.onError(2, "No Data");
                                    }
                                }
                                state = State.STOPPING;
                            }
                            if (deliverAudio) {
                                // Only complete frames are delivered, and each onShorts is
                                // followed by onEmpty.
                                if (bytesRead == vocoder.getPcmLen()) {
                                    if (listener != null) {
                                        final var obs = ((VoiceAudioController)listener).getRecordingObserver();
                                        if (obs != null) {
                                            obs.onShorts(readBuf);
                                            obs.onEmpty();
                                        }
                                    } else {
                                        Debugger.e("Recorder", "no recorder listener");
                                    }
                                } else {
                                    Debugger.w("Recorder", "DROPPING BYTES: " + bytesRead);
                                    readFailures += 1;
                                    // Example: the 11th short or failed read since startRecord
                                    // reports READ_FAILURE and stops the session.
                                    if (readFailures > 10) {
                                        Debugger.e("RVR", "Read Failure Count Exceeded");
                                        if (listener != null) {
                                            final var obs = ((VoiceAudioController)listener).getRecordingObserver();
                                            if (obs != null) {
                                                obs.onError(3, "READ_FAILURE");
                                            }
                                        }
                                        state = State.STOPPING;
                                    }
                                }
                            }
                        }
                    } else {
                        // Handle broken audioRecord.
                        Debugger.i("Recorder", "Recorder not initialized, waiting 100ms");
                        // The old recorder is stopped and released before it is rebuilt. State
                        // stays RECORDING, so this repeats every 100 ms until a recorder
                        // initializes or the session is stopped.
                        sleep(100, 0);
                        Debugger.i("Recorder", "Try to re-create recoder");
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            audioRecord.stop();
                        }
                        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                        }
                        createAudioRecord();
                        audioRecord.getState();
                    }
                }
            } catch (final Exception e) {
                Debugger.e("Recorder", "run", e);
                e.printStackTrace();
                running = false;
            } finally {
                Debugger.i("Recorder", "finally");
                // Runs after every session, not only at exit: the recorder is released, state
                // returns to IDLE, the controller is told, and the outer loop waits again.
                cleanup();
                if (listener != null) {
                    ((VoiceAudioController)listener).recorderStopped();
                }
            }
        }
        running = false;
        cleanup();
        synchronized (this) {
            // Clears the reference only if no other thread has replaced it.
            if (recordThread == Thread.currentThread()) {
                recordThread = null;
            }
            // A startRecord that arrived during shutdown is replayed here; recordThread is now
            // null or this thread and running is false, so the call proceeds and spawns a fresh
            // thread.
            if (restartPending) {
                restartPending = false;
                startRecord();
            }
        }
        Debugger.w("Recorder", "Exiting voice recorder");
    }
}
