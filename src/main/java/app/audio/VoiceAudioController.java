/*
 * Coordinates voice audio for push-to-talk calls. It owns two AudioPlayer instances: playerCap,
 * which decodes voice through the shared AudioEngine and plays some tones, and playerNap, built
 * without a vocoder, which here only receives tones and silence. It also owns a VoiceRecorder and
 * reacts to call events arriving through the ByteQueue methods (seek, limit, advance, read,
 * readInto, skip). A background thread builds the vocoder, players and recorder and then sets
 * initState.ready, so callers must pass waitForVoiceInit before touching them; a second thread
 * loads beep tones, which stay null until loaded. Device choice follows the order of
 * preferredDevices, setupBtSco starts or stops Bluetooth SCO around player starts and stops, and
 * per-call state sits in arrays indexed by call id with one extra emergency slot at MAX_CALLS.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.media.session.PlaybackStateCompat;


import app.audio2.AudioBuffer;
import app.audio2.BeepLoader;
import app.audio2.ChannelAnnouncementConverter;
import app.audio2.DeferredTask;
import app.audio2.HeadsetReceiver;
import app.audio2.MediaButtonController;
import app.audio2.PlaybackCompletionListener;
import app.audio2.PlaybackErrorListener;
import app.audio2.PlayerAction;
import app.audio2.PlayerRestartTask;
import app.audio2.PlayerRunnable;
import app.audio2.PlayerStartTask;
import app.audio2.StateListener;
import app.layout.AppUtils;
import app.codec.AudioEngine;
import app.core.ByteQueue;
import app.core.DebugLog;
import app.privaren.StateSource;
import app.util.CommonUtils;

import com.glocom.AndroidSDK.CSRControl;
import com.milalia.eptt.android.common.AudioDevice;
import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.platforms.ThalesLink;
import com.milalia.eptt.android.service.ServiceStateManager;
import com.milalia.eptt.core.common.CallTimers;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.VoiceBurstSender;
import com.milalia.eptt.jcommon.recording.RecordedCallPlayerInterface;
import com.milalia.eptt.opus.Opus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Vector;

/** Main audio controller: playback, recording, routing and audio focus for voice calls
 */

public final class VoiceAudioController implements
    ByteQueue, AudioPlayer.PlaybackListener,
    VoiceRecorder.RecorderListener, RecordedCallPlayerInterface.Voice, StateSource.StateListener,
    AudioManager.OnAudioFocusChangeListener {

    public interface MediaButtonListener {
    }

    /** Holds init state */
    public static final class InitState {
        /**
         * Set once by the AudioInit thread under this object's monitor and waited on by
         * waitForVoiceInit; setPreferredDevices reads it to decide whether the players exist yet.
         */
        public boolean ready = false;
    }

    // call index 8 is the emergency slot
    private static final int MAX_CALLS = 8;

    /**
     * Indexed by qualityIndex in remaining() and at fixed positions 4 and 7 in getCodecQuality;
     * remaining() then maps the looked-up value to a frame count, e.g. index 6 gives 2, which
     * gives 6 frames.
     */
    public static final int[] QUALITY_TABLE = {10, 10, 10, 5, 2, 2, 2, 11};

    /* Instance Vars */

    public final InitState initState = new InitState();

    public final Context context;
    public final StateListener callbacks;
    public final PlatformTunables tunables;

    /**
     * All deferred work here (alert loop, cleanup retries, SCO restarts, announcement start, focus
     * callbacks) is posted to this handler, so it runs in order on the supplied looper's thread.
     */
    public final Handler handler;

    public final AudioManager audioManager;
    public final Vibrator vibrator;

    /**
     * May be null until the caller assigns it; getSoundProfile replaces null with a default
     * Configuration, but advance() dereferences it directly, so it must be set before receive
     * playback starts.
     */
    public Configuration configuration;

    /**
     * Created on the AudioInit thread started by the constructor, so these stay null until
     * initState.ready is set.
     */
    public AudioEngine vocoder;
    public VoiceRecorder recorder;
    /**
     * -1 means no call is selected; seek, limit and the internal record methods reject any call id
     * other than selectedCallTx, the internal ones also accepting the emergency slot MAX_CALLS.
     */
    public int selectedCallTx = -1;
    public int selectedCallRx = -1;
    public AudioPlayer playerNap, playerCap;

    /**
     * When false, startVoiceRecordInternal only sets the pending flags instead of starting the
     * recorder.
     */
    public boolean hasRecordPermission = true;

    /**
     * True while recorded-call playback owns playerCap: readInto drops live blobs while it is set,
     * playRecordedVoiceBlob drops blobs while it is clear, and silenceTask clears it.
     */
    public boolean remoteCallPlaying = false;
    /** Set when the app returns to the foreground (CoreFacade.leaveBackground). */
    public boolean foreground = false;
    /**
     * Lets playRecordedVoiceBlob configure narrowband, codec quality and the jitter buffer on the
     * first blob of a recorded playback only; startRecordedVoicePlayback resets it.
     */
    public boolean recordedPlaybackActive = false;

    /**
     * Only one channel announcement plays at a time; playChannelSound queues into pendingChannel
     * while this is non-null.
     */
    public MediaPlayer mediaPlayer = null;

    public final CallVolumeController callVolume = new CallVolumeController();

    /**
     * Filled by the beep loader thread from the names array at the index shown by each assignment,
     * so any of them may still be null; the play methods check for null before use.
     */
    public byte[] alertTone = null, denyTone = null, silentTone = null, tone3 = null, tone4 = null, grantTone = null, tone6 = null, busyTone = null, tone9 = null, readyTone = null, tone11 = null, tone12 = null, tone13 = null, tone14 = null, tone15 = null,
        tone16 = null, tone17 = null, tone18 = null, tone19 = null, tone20 = null;

    /**
     * Per-call state: 0 idle, 1 recording (set by seek), 2 playing (set by advance). It has
     * MAX_CALLS + 1 entries so the emergency id MAX_CALLS fits, and its own monitor guards reads
     * and writes together with recorder start and stop.
     */
    public final int[] callRecordingState;
    /**
     * These arrays have only MAX_CALLS entries, so the emergency id may index callRecordingState
     * but not these.
     */
    public final ByteQueue.BlockListener[] callObservers;
    public final boolean[] callActive;
    /**
     * Cleared by advance and set by the first readInto of that playback, which is when the taken
     * tone plays and the jitter buffer is added.
     */
    public final boolean[] jitterReady;
    /**
     * Jitter buffer depth in frames per call, default 16; advance and setRange recompute it from a
     * millisecond value divided by 20.
     */
    public final int[] jitterFrames;

    /**
     * Selects which CallTimers entry advance reads for the jitter buffer duration.
     */
    public int callTimerIndex = 0;
    /**
     * Default 6 makes remaining() use QUALITY_TABLE[6]; getCodecQuality distinguishes only 7 from
     * every other value.
     */
    public int qualityIndex = 6;
    /**
     * First data byte of the latest live blob accepted by readInto; slice uses it as the frame
     * count for its filler block.
     */
    public int fillHoleFrames;

    /**
     * True between setVoiceCallActive and voiceCallEnded: suppresses the alert and busy tones and
     * the Bluetooth-always-on player, and makes setupBtSco stop SCO while still reporting a
     * Bluetooth route as usable.
     */
    public boolean voiceCallActive = false;
    /**
     * Set when a record start has to wait for the grant tone or for permission;
     * stopVoiceRecordInternal and skip clear it.
     */
    public boolean recorderStartPending;
    public boolean recorderStartPendingNoPermission;
    /**
     * endlessAlertActive keeps endlessAlertTask rescheduling itself; endlessAlertUsePrimary plays
     * the alert on playerCap instead of playerNap and forces call-style setup.
     */
    public boolean endlessAlertActive;
    public boolean endlessAlertUsePrimary;
    /**
     * Makes cleanupAfterCall retry later instead of finishing; set while a tone or voice is still
     * playing, and cleared by onPlayerStopped for playerNap or by the retry itself.
     */
    public boolean cleanupDelayed = false;
    /**
     * When false, configureOutputDevice never picks the built-in earpiece.
     */
    public boolean flipOpen = true;

    /**
     * Only the latest channel requested while mediaPlayer was busy is kept; a failed
     * playChannelTone posts a retry when one is pending.
     */
    public GroupList.Entry pendingChannel = null;

    /**
     * Holds the last AudioManager focus constant; gains are positive and losses negative, so
     * releaseAudioFocus acts only above zero unless forced.
     */
    public int currentAudioFocus = AudioManager.AUDIOFOCUS_NONE;
    /**
     * Kept on API 26 and later so the same request object can later be abandoned.
     */
    public AudioFocusRequest audioFocusRequest;

    /**
     * Ordered list in which earlier entries win in pickDevicePriority; it must be non-null before
     * any device configuration runs, since pickDevicePriority iterates it.
     */
    public ArrayList<AudioDevice> preferredDevices;
    /**
     * The chosen devices; outputDevice's type drives stream, usage, sound profile, volume stream
     * and SCO decisions throughout the class.
     */
    public AudioDeviceInfo outputDevice, inputDevice;

    /**
     * Either a custom StateSource built reflectively from the tunables or the default headset-plug
     * receiver; null if construction failed.
     */
    public StateSource headsetReceiver = null;

    public MediaButtonController mediaButtonHandler = null;
    public MediaButtonListener deviceChangeCallback = null;

    public EmergencyMode emergencyMode = EmergencyMode.NONE;
    public VoiceBurstSender emergencyRecorder = null;

    // bluetooth
    public boolean btScoRunning = false;
    /**
     * Last SCO audio state from the broadcast, -1 until the first (possibly sticky) broadcast
     * arrives.
     */
    public int btScoState = -1;
    /**
     * Set while SCO is being started or cycled; read and written under this object's monitor, and
     * while set the stop branch of setupBtSco skips stopBluetoothSco.
     */
    public boolean btScoCycle = false;
    /**
     * On each SCO state change, retries starting any player whose start was deferred because the
     * Bluetooth route was not ready; those attempts run setupBtSco themselves. Only when no
     * deferred player was found stopped is setupBtSco called directly to bring SCO in line with
     * the new state.
     */
    public final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            if (null != intent &&
                null != intent.getAction() &&
                intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {

                // Falls back to -1 if the extra is missing, which matches neither the connected
                // nor the disconnected state.
                btScoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

                BeepLoader.appendField(AppUtils.newStringBuilder("Bluetooth SCO State="), btScoState, "Audio");

                boolean audioConnected = false;

                // Each player is checked before its own start attempt, so the flag reflects
                // whether it was stopped at that moment.
                if (playerCap.startDeferred) {
                    audioConnected = playerCap.isStopped();
                    startPlayerIfNeeded(playerCap);
                }
                if (playerNap.startDeferred) {
                    audioConnected |= playerNap.isStopped();
                    startPlayerIfNeeded(playerNap);
                }

                if (!audioConnected) {
                    setupBtSco();
                }
            }
        }
    };

    /** Task to play alert beep */
    public final Runnable endlessAlertTask = new Runnable() {
        @Override
        public final void run() {

            CommonUtils.appendField(AppUtils.newStringBuilder("playEndlessAlert, enabled="), endlessAlertActive, "Audio");

            // Runs every 5 seconds while endlessAlertActive is set, because it reposts itself at
            // the end; setEndlessAlert(false) removes the pending post and this flag check ends a
            // run that was already queued.
            if (endlessAlertActive) {

                int ringerMode = audioManager.getRingerMode();
                Configuration.SoundProfile soundProfile = getSoundProfile();
                boolean triggered = false;
                boolean vibrated = false;
                AudioPlayer alertPlayer = endlessAlertUsePrimary ? playerCap : playerNap;

                // Sound plays only in normal ringer mode and outside a PTT voice call; vibration
                // happens in vibrate mode, or in normal mode when the profile asks for it. Silent
                // mode gives neither.
                if (AudioManager.RINGER_MODE_NORMAL == ringerMode && !voiceCallActive) {
                    triggered = true;
                }
                if (AudioManager.RINGER_MODE_NORMAL == ringerMode && soundProfile.vibrateOnIncomingCall.use ||
                    AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
                    vibrated = true;
                }

                CommonUtils.appendField(new StringBuilder().append("playEndlessAlert: rm=").append(ringerMode)
                        .append(", play=").append(triggered).append(", vib="), vibrated, "Audio");

                if (vibrated) {
                    vibrator.vibrate(2000L);
                }

                if (null != alertPlayer && alertTone != null && triggered) {
                    Debugger.i("Audio", "playing endlessAlert");
                    boolean anyActive = isAnyCallActive();
                    // With no call running, the volume controller is armed so the stored call
                    // volume is restored once the player is ready and routed.
                    if (!anyActive) {
                        callVolume.initForSetup();
                    }
                    // Call-style setup is used when a call is active or the alert targets
                    // playerCap.
                    setupAudio(anyActive || endlessAlertUsePrimary, true);

                    startPlayerIfNeeded(alertPlayer);
                    alertPlayer.playTone(alertTone, soundProfile.ringGain.use, false);
                }
                handler.postDelayed(this, 5000L);
            }
        }
    };

    /**
     * Posted 2 s after recorded playback stops: ends recorded playback, stops playerCap unless it
     * must keep running, and posts a PlayerRunnable with code 1 for 500 ms later.
     */
    public final Runnable silenceTask = new Runnable() {
        @Override
        public final void run() {
            remoteCallPlaying = false;
            if (null != playerCap && !shouldPlayerBeContinuouslyPlaying()) {
                // If voice was still flowing, cleanupDelayed makes cleanupAfterCall retry instead
                // of finishing.
                if (playerCap.running && playerCap.dataPlaying) {
                    cleanupDelayed = true;
                }
                playerCap.stop(false, 0L);
                playerCap.setContinuous(false);
            }
            handler.postDelayed(new PlayerRunnable(VoiceAudioController.this, 1), 500L);
        }
    };


    /* Public Methods - Constructor */

    public VoiceAudioController(Context c, String[] beepNames, StateListener cb, PlatformTunables pt,
                                Looper looper) {

        // Only what is needed at once is set here; players, recorder and vocoder come from the
        // AudioInit thread below and tones from the loader thread, so the constructor returns
        // before either finishes.
        context = c;
        callbacks = cb;
        tunables = pt;

        handler = new Handler(looper);

        audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);

        // Either branch wires this controller as the receiver's listener; any exception, such as a
        // custom class lacking a Context constructor, leaves headsetReceiver null, which makes
        // isTwoPartyHeadset false.
        if (headsetReceiver == null) {
            try {
                Debugger.i("Audio", "registerHeadsetReceiver");
                Class headsetReceiverClass = pt.customHeadsetStateReceiver;
                if (headsetReceiverClass != null) {
                    headsetReceiver = (StateSource) headsetReceiverClass.getConstructor(Context.class).newInstance(c);
                    headsetReceiver.setStateListener(this);
                } else {
                    HeadsetReceiver headsetReceiver1 = new HeadsetReceiver(c);
                    // Only this default receiver is registered here, and stopAll unregisters only
                    // this kind; a custom StateSource is not unregistered there.
                    c.registerReceiver(headsetReceiver1, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
                    headsetReceiver = headsetReceiver1;
                    headsetReceiver1.callback = this;
                }
            } catch (Exception e) {
                Debugger.e("Audio", AppUtils.newStringBuilder("exception in registerHeadsetReceiver: ").append(e.toString()).toString());
                headsetReceiver = null;
            }
        }

        mediaButtonHandler = new MediaButtonController(context, handler);

        final int callMax = MAX_CALLS;
        // One slot beyond the other arrays so MAX_CALLS can index the emergency recording state.
        callRecordingState = new int[MAX_CALLS + 1];
        callObservers = new ByteQueue.BlockListener[MAX_CALLS];
        callActive = new boolean[MAX_CALLS];
        jitterReady = new boolean[MAX_CALLS];
        jitterFrames = new int[MAX_CALLS];

        for (int i = 0; i < MAX_CALLS; ++i) {
            callObservers[i] = null;
            callActive[i] = false;
            jitterReady[i] = false;
            // 16 frames equals the 320 ms default in advance divided by 20.
            jitterFrames[i] = 16;
        }

        callRecordingState[callMax] = 0; // emergency

        // codec and player setup runs on its own thread
        new Thread("AudioInit") {
            @Override
            public final void run() {
                // The Opus vocoder hands on to the pure-Java codec: no native library to load.

                vocoder = new Opus();
                // The vocoder is shared: playerCap decodes with it, the recorder encodes with it,
                // and fromShorts locks on it while encoding.
                vocoder.init();
                vocoder.setDebugFilter(31);
                playerCap = new AudioPlayer("CAP", vocoder, tunables, handler);
                playerCap.owner = VoiceAudioController.this;
                playerCap.setAudioAttributes(getAudioAttributes());
                playerNap = new AudioPlayer("NAP", null, tunables, handler);
                playerNap.owner = VoiceAudioController.this;
                playerNap.setAudioAttributes(getAudioAttributes());
                recorder = new VoiceRecorder(vocoder, tunables, handler);
                recorder.listener = VoiceAudioController.this;
                recorder.micSource = tunables.micSource;

                // Forced narrowband fixes quality 11 on the codec; playRecordedVoiceBlob then
                // keeps this quality instead of reading it from each recording.
                if (tunables.alwaysUseNarrowbandVocoder) {
                    playerCap.setNarrowband(true);
                    recorder.setNarrowband(true);
                    vocoder.setQuality(11);
                }

                if (tunables.audioModeAlwaysInCommunication) {
                    Debugger.i("Audio", AppUtils.newStringBuilder("Change audio mode to communication: ").append(audioManager.getMode()).toString());
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }

                // preferredDevices may already be set if setPreferredDevices ran before init
                // finished; it is applied forcibly here now that the players exist.
                if (preferredDevices != null) {
                    configureOutputDevice(true);
                    configureInputDevice(true);
                }

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                // Registering returns the current sticky SCO broadcast, if any, which seeds
                // btScoState before the first change arrives.
                Intent stickyIntent = c.registerReceiver(scoReceiver, intentFilter);
                if (null != stickyIntent) {
                    btScoState = stickyIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                }

                Debugger.i("Audio", "ready");
                // Sets ready under the monitor and wakes every thread blocked in waitForVoiceInit.
                synchronized (initState) {
                    initState.ready = true;
                    try {
                        initState.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();

        new Thread() {
            @Override
            public final void run() {
                // Reads entries 0 to 20 except index 7, so a caller-supplied array needs at least
                // 21 names.
                String[] names = beepNames;
                if (null == names) {
                    names = BeepLoader.getBeepFileNames();
                }

                alertTone = BeepLoader.loadBeep(names[0]);
                denyTone = BeepLoader.loadBeep(names[1]);
                silentTone = BeepLoader.loadBeep(names[2]);
                tone3 = BeepLoader.loadBeep(names[3]);
                tone4 = BeepLoader.loadBeep(names[4]);
                grantTone = BeepLoader.loadBeep(names[5]);
                tone6 = BeepLoader.loadBeep(names[6]);
                busyTone = BeepLoader.loadBeep(names[8]);
                tone9 = BeepLoader.loadBeep(names[9]);
                readyTone = BeepLoader.loadBeep(names[10]);
                tone11 = BeepLoader.loadBeep(names[11]);
                tone12 = BeepLoader.loadBeep(names[12]);
                tone13 = BeepLoader.loadBeep(names[13]);
                tone14 = BeepLoader.loadBeep(names[14]);
                tone15 = BeepLoader.loadBeep(names[15]);
                tone16 = BeepLoader.loadBeep(names[16]);
                tone17 = BeepLoader.loadBeep(names[17]);
                tone18 = BeepLoader.loadBeep(names[18]);
                tone19 = BeepLoader.loadBeep(names[19]);
                tone20 = BeepLoader.loadBeep(names[20]);
            }
        }.start();
    }

    /**
     * Writes back the call volume saved by storeCurrentVolume2 for the current route (headset or
     * normal), skipped when the platform has absolute volume control. Volumes are stored as 0-100
     * percentages and scaled to the stream's range, so a saved 72 on a stream with max 7 becomes
     * 72 * 7 / 100 = 5. callbacks must be a ServiceStateManager.ServiceStateListener, since its
     * preferences hold the values, and its lock is shared with the save.
     */
    @SuppressWarnings("deprecation")
    public static void restoreCurrentVolume2(VoiceAudioController controller, boolean checkMinimum) {
        if (!controller.tunables.hasAbsoluteVolumeControl && null != controller.audioManager) {
            if (null != controller.callbacks) {
                // Synchronize to prevent concurrent saving and restoring
                synchronized (controller.callbacks) {
                    final int streamType = controller.getVolumeStreamType();
                    final int systemCurrentVolume = controller.audioManager.getStreamVolume(streamType);
                    final int systemMaxVolume = controller.audioManager.getStreamMaxVolume(streamType);
                    // Rounds the percentage up when integer division lost precision: current 5 of
                    // max 7 gives 71, and 71 * 7 / 100 = 4 differs from 5, so 72 is used, which
                    // maps back to 5.
                    int pseudoCurrentVolume = systemCurrentVolume * 100 / systemMaxVolume;
                    if (pseudoCurrentVolume * systemMaxVolume / 100 != systemCurrentVolume) {
                        pseudoCurrentVolume++;
                    }
                    final boolean inCallHeadsetVolume = controller.isHeadsetRoute();

                    // With nothing saved, the current percentage is the default, so the volume
                    // stays where it is apart from rounding.
                    int pseudoLastVolume = ((ServiceStateManager.ServiceStateListener) controller.callbacks).manager.
                            prefs.getInt(
                                inCallHeadsetVolume ? "lastInCallHeadsetVolume" : "lastInCallNormalVolume",
                                pseudoCurrentVolume);

                    Debugger.i("Audio", "restoreCurrentVolume(), stream=" + streamType +
                        ", isHeadset=" + inCallHeadsetVolume + ", volume=" +
                        pseudoCurrentVolume + "->" + pseudoLastVolume);

                    int newVolume = pseudoLastVolume * systemMaxVolume / 100;
                    if (streamType == AudioManager.STREAM_VOICE_CALL && newVolume == 0) {
                        Debugger.i("Audio", "Raise volume from 0 to 1 because we cannot " +
                            "set a volume of 0 on STREAM_VOICE_CALL");
                        newVolume = 1;
                    }

                    // checkMinimum raises the result to the profile's callVolume percentage, e.g.
                    // max 7 and callVolume 50 gives at least 3; in this class only processSetup
                    // passes true.
                    if (checkMinimum) {
                        // calculate raw min volume using system max volume (from 0-100 to 0 - max)
                        int minVolume = systemMaxVolume * controller.getSoundProfile().callVolume.use / 100;
                        Debugger.i("Audio", "minVolumeCheck, min:" + minVolume + ", new:" + newVolume);

                        if (newVolume < minVolume) {
                            newVolume = minVolume;
                        }
                    }

                    controller.audioManager.setStreamVolume(streamType, newVolume, 0);

                    // Log mismatched volume set
                    int currVolume = controller.audioManager.getStreamVolume(streamType);
                    if (currVolume != newVolume) {
                        Debugger.w("Audio",
                            "Unable to restoreCurrentVolume " + currVolume + " != " + newVolume);
                    }
                }
            }
        }
    }

    /**
     * Plays a channel's announcement file through a fresh MediaPlayer with the same attributes and
     * preferred device as the voice players, at the profile's toneGain as a 0-1 volume, e.g. 80
     * becomes 0.8. The player is prepared here but started 50 ms later by a PlayerStartTask with
     * code 1, and a completion listener bound to the controller handles the end. playChannelSound
     * posts this onto the handler thread.
     */
    public static void playChannelTone(final VoiceAudioController controller,
                                       final GroupList.Entry gle,
                                       final Configuration.SoundProfile sp,
                                       final File soundFile) {
        try {
            Debugger.i("Audio", "Play channel gid=" + gle.id + ", gain=" + sp.toneGain.use);
            FileInputStream fis = new FileInputStream(soundFile);
            // setDataSource has taken the descriptor by the time it returns, so the stream is
            // closed here, and finally closes it even if setDataSource throws.
            try {
                controller.mediaPlayer = new MediaPlayer();
                controller.mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            controller.mediaPlayer.setAudioAttributes(controller.getAudioAttributes());

            // MediaPlayer.setPreferredDevice exists from API 28 only.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                controller.mediaPlayer.setPreferredDevice(controller.outputDevice);
            }

            float vol = sp.toneGain.use / 100f;

            controller.mediaPlayer.setVolume(vol, vol);
            controller.mediaPlayer.setLooping(false);
            controller.mediaPlayer.setOnErrorListener(PlaybackErrorListener.INSTANCE);
            controller.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(controller));
            controller.mediaPlayer.prepare();

            controller.handler.postDelayed(new PlayerStartTask(controller, 1), 50L);

            // keep something on the audio stream while the media player starts
            controller.playSilentTone();
        } catch (Exception e) {
            Debugger.e("Audio", "Exception playing channel name: ", e);
            e.printStackTrace();
            // On any failure the half-built player is released and cleared so playChannelSound can
            // start a new one; when a channel is pending, a PlayerAction with code 2 is posted.
            try {
                controller.mediaPlayer.release();
            } catch (Exception re) {
            }
            controller.mediaPlayer = null;
            // retry any pending announcement
            if (controller.pendingChannel != null) {
                controller.handler.post(new PlayerAction(controller, 2));
            }
        }
    }

    /**
     * Starts p's playback thread if p is stopped and the route is ready. When setupBtSco reports
     * the route unusable, p is only marked startDeferred and scoReceiver retries on the next SCO
     * change. If p is still running or its AudioTrack is not yet released, restartRequested is set
     * instead of starting a second thread. Afterwards Bluetooth warmup silence is prepended and
     * the profile's volume boost, clamped to 0-120, is applied.
     */
    public final void startPlayerIfNeeded(final AudioPlayer p) {
        if (!p.isStopped()) {
            return;
        }
        int type = outputDevice != null ? outputDevice.getType() : 0;

        Debugger.i("Audio",
            AppUtils.newStringBuilder("startPlayerIfNeededAndAble ").append(p.tag).append(" using device ").append(outputDevice != null ? outputDevice.getProductName() : "(null)").append("(").append(AudioDevice.typeStr(type)).append(")").toString());

        // Also starts, stops or cycles SCO as a side effect.
        boolean canStart = setupBtSco();

        if (!canStart) {
            p.startDeferred = true;
            return;
        }

        // Refresh attributes
        p.setAudioAttributes(getAudioAttributes());

        AudioDeviceInfo device = outputDevice;
        boolean startThread;
        // Decision and flag update happen together under p's lock, so two callers cannot both
        // start a thread.
        synchronized (p) {
            p.startDeferred = false;
            if (!p.running && p.audioTrack == null) {
                p.running = true;
                p.restartRequested = false;
                startThread = true;
            } else {
                p.restartRequested = true;
                startThread = false;
            }
        }
        if (startThread) {
            Debugger.i(p.tag, "AUDIO PLAYER START");
            // The new thread starts from a zero frame count on the device chosen at the time of
            // this call.
            p.preferredDevice = device;
            p.writtenFrames = 0;
            p.new PlayerThread().start();
        } else {
            CommonUtils.appendField(AppUtils.newStringBuilder("Audio player already started or still stopping, restart? "), p.restartRequested, p.tag);
        }

        // prepend warmup silence for bluetooth after launching player
        if ((AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == type || AudioDeviceInfo.TYPE_BLUETOOTH_SCO == type) &&
            tunables.prependBluetoothWarmupSilenceFrames > 0) {

            BeepLoader.appendField(AppUtils.newStringBuilder("Inject pre-silence for Bluetooth warmup, frames="), tunables.prependBluetoothWarmupSilenceFrames, "Audio");
            int silenceFrames = tunables.prependBluetoothWarmupSilenceFrames;
            app.layout.AppUtils.logInt("prependWarmupSilence, count=", silenceFrames, p.tag);
            Vector<AudioBuffer> queue = p.queue;
            synchronized (queue) {
                // Silence goes to the head of the queue in chunks: a full 10240-byte block while
                // more than 16 frames remain, then one block for the rest. For 40 frames that is
                // two full blocks and then 8 * frameBytes, all ahead of any queued audio.
                for (; silenceFrames > 16; silenceFrames -= 16) {
                    p.queue.insertElementAt(new AudioBuffer(p.silenceData, 0, 10240), 0);
                }
                if (silenceFrames > 0) {
                    p.queue.insertElementAt(new AudioBuffer(p.silenceData, 0, silenceFrames * p.frameBytes), 0);
                }
            }
        }

        // Out-of-range profile values are clamped, e.g. -5 becomes 0 and 150 becomes 120.
        int boost = getSoundProfile().volumeBoost.use;
        if (boost < 0) {
            boost = 0;
        } else if (boost > 120) {
            boost = 120;
        }
        app.layout.AppUtils.logInt("Got VolumeBoost=", boost, "Audio");
        p.volumeBoost = boost;
    }


    /* Public Methods - Audio Control */

    public final void setupAudio(boolean forCall, boolean setAudioMode) {

        // setAudioMode both allows the mode change and forces device reconfiguration. The mode
        // changes only when the tunables allow in-call mode switching; otherwise, with
        // audioModeAlwaysInCommunication, communication mode is reasserted if it was changed.
        // Devices are then re-picked, forcibly only when setAudioMode is true.
        Debugger.i("Audio", "setupAudio: forCall=" + forCall + ", initial=" + setAudioMode);

        if (setAudioMode && tunables.changeInCallAudioMode) {
            if (forCall) {
                Debugger.i("Audio", AppUtils.newStringBuilder("Change audio mode to communication: ").append(audioManager.getMode()).toString());
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                Debugger.i("Audio", AppUtils.newStringBuilder("Change audio mode to normal: ").append(audioManager.getMode()).toString());
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else if (tunables.audioModeAlwaysInCommunication && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            Debugger.i("Audio", AppUtils.newStringBuilder("Change audio mode to communication: ").append(audioManager.getMode()).toString());
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        configureOutputDevice(setAudioMode);
        configureInputDevice(setAudioMode);
    }

    /**
     * Chooses the input with the lowest preferredDevices position among current inputs and hands
     * it to the recorder, applying it at once to a live AudioRecord. Inputs not in the list get
     * Integer.MAX_VALUE and are never chosen, so with no match nothing changes. Unless forced, an
     * input that is still present stays selected even if a better one appeared.
     */
    public final void configureInputDevice(final boolean forced) {

        if (!tunables.allowInputAudioPathConfiguration) {
            Debugger.i("Audio", "Audio input device configuration not allowed. Skip.");
            return;
        }

        boolean keepCurrent = false;
        AudioDeviceInfo currentDeviceStillAvailable = null;
        int availableDevicePriority = Integer.MAX_VALUE;
        for (AudioDeviceInfo availableDevice : getInputDevices()) {
            if (availableDevice.equals(inputDevice)) {
                keepCurrent = true;
            }

            int type = availableDevice.getType();
            // With ignoreWiredHeadset, a wired or USB headset input wins with priority 0; listed
            // devices found later cannot beat it because the comparison is strict, though a later
            // headset input replaces it.
            if (tunables.ignoreWiredHeadset &&
                (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                type == AudioDeviceInfo.TYPE_USB_HEADSET)) {
                Debugger.i("Audio", AppUtils.newStringBuilder("ignoreWiredHeadset=true and force pick to ").append(availableDevice.getProductName()).append("(").append(AudioDevice.typeStr(availableDevice.getType())).append(":").append(availableDevice.getId()).append(")").toString());
                availableDevicePriority = 0;
                currentDeviceStillAvailable = availableDevice;
                continue;
            }

            int devicePriority = pickDevicePriority(availableDevice, false);
            // The strict comparison keeps the first device found among equal priorities.
            if (devicePriority < availableDevicePriority) {
                Debugger.v("Audio", AppUtils.newStringBuilder("Better pick ").append(availableDevice.getProductName()).append("(").append(AudioDevice.typeStr(availableDevice.getType())).append(":").append(availableDevice.getId()).append(")").toString());
                availableDevicePriority = devicePriority;
                currentDeviceStillAvailable = availableDevice;
            }
        }

        if (!(forced) && keepCurrent) {
            Debugger.i("Audio", "Current device still available. Let it ride.");
        } else if (null != currentDeviceStillAvailable) {

            inputDevice = currentDeviceStillAvailable;

            Debugger.i("Audio", AppUtils.newStringBuilder("Using Input Device, type=").append(AudioDevice.typeStr(currentDeviceStillAvailable.getType())).append(", name=").append(currentDeviceStillAvailable.getProductName()).append(", id=").append(currentDeviceStillAvailable.getId()).append(", address=").append((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) ? "N/A" : currentDeviceStillAvailable.getAddress()).toString());
            DebugLog.event("AUDIO_PATH NAME=%s TYPE=%s INPUT", currentDeviceStillAvailable.getProductName(), AudioDevice.typeStr(currentDeviceStillAvailable.getType()));

            VoiceRecorder rec = recorder;
            AudioDeviceInfo device = inputDevice;
            // The recorder's own tunables are checked again; the recorder stores the device for
            // its next AudioRecord as well as applying it to the current one.
            if (!rec.platformTunables.allowInputAudioPathConfiguration) {
                Debugger.i("Recorder", "Audio input device configuration not allowed. Skip.");
            } else {
                Debugger.i("Recorder", AppUtils.newStringBuilder("setPreferredDevice: ").append(device.getProductName()).append(" (").append(AudioDevice.typeStr(device.getType())).append("), isSource=").append(device.isSource()).toString());
                rec.preferredDevice = device;
                AudioRecord audioRecord = rec.audioRecord;
                if (audioRecord != null) {
                    audioRecord.setPreferredDevice(device);
                }
            }
        }
    }

    /**
     * Same selection rules as configureInputDevice applied to outputs, except that the earpiece is
     * skipped while flipOpen is false. When a device is applied, running players are stopped with
     * stop(true, 500L) and given the new preferred device; nothing here restarts them, so callers
     * start them again through startPlayerIfNeeded. A forced call stops running players even when
     * the best device is the current one.
     */
    public final void configureOutputDevice(final boolean forced) {

        if (!tunables.allowOutputAudioPathConfiguration) {
            Debugger.i("Audio", "Audio output device configuration not allowed. Skip.");
            return;
        }

        boolean keepCurrent = false;
        AudioDeviceInfo currentDeviceStillAvailable = null;
        int availableDevicePriority = Integer.MAX_VALUE;
        for (AudioDeviceInfo availableDevice : getOutputDevices()) {

            if (!flipOpen && availableDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                Debugger.i("Audio", "Skip earpiece when flip closed");
                continue;
            }

            if (availableDevice.equals(outputDevice)) {
                keepCurrent = true;
            }
            int devicePriority = pickDevicePriority(availableDevice, true);
            if (devicePriority < availableDevicePriority) {
                Debugger.v("Audio", AppUtils.newStringBuilder("Better pick ").append(availableDevice.getProductName()).append("(").append(AudioDevice.typeStr(availableDevice.getType())).append(":").append(availableDevice.getId()).append(")").toString());
                availableDevicePriority = devicePriority;
                currentDeviceStillAvailable = availableDevice;
            }
        }

        if (!forced && keepCurrent) {
            Debugger.i("Audio", "Current device still available. Let it ride.");
        } else if (null != currentDeviceStillAvailable) {

            // mute and close the streams before switching
            if (playerCap.running) {
                playerCap.stop(true, 500L);
            }
            if (playerNap.running) {
                playerNap.stop(true, 500L);
            }

            // use current device
            outputDevice = currentDeviceStillAvailable;

            Debugger.i("Audio", AppUtils.newStringBuilder("Using Output Device, type=").append(AudioDevice.typeStr(currentDeviceStillAvailable.getType())).append(", name=").append(currentDeviceStillAvailable.getProductName()).append(", id=").append(currentDeviceStillAvailable.getId()).append(", address=").append((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) ? "N/A" : currentDeviceStillAvailable.getAddress()).toString());
            DebugLog.event("AUDIO_PATH NAME=%s TYPE=%s OUTPUT", currentDeviceStillAvailable.getProductName(), AudioDevice.typeStr(currentDeviceStillAvailable.getType()));

            playerCap.setPreferredDevice(outputDevice);
            playerNap.setPreferredDevice(outputDevice);
        }
    }

    /**
     * With the bluetoothAlwaysOn setting and no voice call, keeps playerCap continuously running
     * on a Bluetooth output; otherwise stops playerCap unless shouldPlayerBeContinuouslyPlaying
     * still wants it, and lets setupBtSco release SCO. needsSetup re-picks the output device
     * first.
     */
    public final void startBluetoothAlwaysOnIfNeeded(boolean needsSetup) {
        if (null != configuration && configuration.bluetoothAlwaysOn.use && !voiceCallActive) {
            Debugger.i("Audio", "startBluetoothAlwaysOnIfNeeded, setting=yes");

            if (needsSetup) {
                configureOutputDevice(true);
            }

            int type = (outputDevice != null) ? outputDevice.getType() : 0;
            if ((AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == type || AudioDeviceInfo.TYPE_BLUETOOTH_SCO == type) &&
                playerCap != null) {

                Debugger.i("Audio", "Starting Bluetooth Always On");

                playerCap.setContinuous(true);
                startPlayerIfNeeded(playerCap);
            }
        } else {

            boolean shouldPlayerRun = shouldPlayerBeContinuouslyPlaying();

            Debugger.i("Audio", "startBluetoothAlwaysOnIfNeeded, setting=" +
                (null != configuration && configuration.bluetoothAlwaysOn.use) +
                ", voiceCallActive=" + voiceCallActive + ", keepPlaying=" + shouldPlayerRun);

            if (!shouldPlayerRun && playerCap != null) {
                playerCap.stop(true, 0L);
                playerCap.setContinuous(false);

                setupBtSco();
            }
        }
    }

    /**
     * Returns 0 on success or when the start is deferred, 3 for a call that is neither selected
     * nor the emergency slot, and 2 when the recorder does not exist yet. Ordinary calls may
     * vibrate and play the grant tone first, and if the tone was queued the start is left pending;
     * the emergency slot skips both. The recorder is started under the callRecordingState lock so
     * focus handling cannot interleave with it.
     */
    public final int startVoiceRecordInternal(int callId) {

        // only the selected call or the emergency slot may record
        if (callId != selectedCallTx && callId != MAX_CALLS) {
            Debugger.e("Audio", AppUtils.newFormattedStringBuilder("startVoiceRecordInternal[", callId, "]: Cannot record on non-selected call: ").append(selectedCallTx).toString());
            return 3;
        }

        synchronized (callRecordingState) {
            // Emergency recording does not run alongside the selected call's recording: that call
            // is stopped, marked idle and told through onError with code 2, and 0 is returned
            // without starting the recorder here. The selected call's observer must be registered.
            if (MAX_CALLS == callId &&
                callId != selectedCallTx &&
                selectedCallTx >= 0 &&
                1 == callRecordingState[selectedCallTx]) {
                Debugger.e("Audio", "Emergency record starting but another call is recording! Just switch it?!");
                recorder.stopRecord();
                callRecordingState[selectedCallTx] = 0;
                callObservers[selectedCallTx].onError(2, "Emergency taking over");
                return 0;
            }
        }

        // Without permission the start is only flagged; stopVoiceRecordInternal clears these flags
        // and finishes the observer if the call stops first.
        if (!hasRecordPermission) {
            Debugger.i("Audio", "Don't have permission to record. Assume SDK has already requested it.");
            recorderStartPendingNoPermission = true;
            recorderStartPending = true;
        } else {

            Configuration.SoundProfile sp;

            if (MAX_CALLS != callId) {
                sp = getSoundProfile();

                if (sp.vibrateOnGrant.use) {
                    vibrator.vibrate(100L);
                }

                boolean waitForTone = false;

                if (null != playerCap && sp.playGrantTone.use) {
                    // Narrowband players use tone18 as the grant tone.
                    byte[] grantTone = playerCap.narrowband ? this.tone18 : this.grantTone;
                    if (null != grantTone) {
                        Debugger.i("Audio", "playing floorGrant");
                        startPlayerIfNeeded(playerCap);
                        waitForTone = playerCap.playTone(grantTone, sp.toneGain.use, false);
                    }
                }

                // recorder is started once the tone is done
                if (waitForTone) {
                    Debugger.i("Audio", "Waiting to start recorder");
                    recorderStartPending = true;
                    return 0;
                }
            }

            if (null == recorder) {
                return 2;
            }

            Debugger.i("Audio", AppUtils.newStringBuilder("startRecorder using device ").append(inputDevice != null ? inputDevice.getProductName() : "(null)").append("(").append(AudioDevice.typeStr(inputDevice != null ? inputDevice.getType() : -1)).append(")").toString());

            synchronized (callRecordingState) {
                recorder.enableDeliverAudio();
                recorder.startRecord();
            }
        }

        return 0;
    }

    /**
     * Stream used for focus requests and volume: playerCap's stream during a call, playerNap's
     * only while its AudioTrack is actually playing, otherwise the tunables' stream for the
     * current output with Bluetooth and earpiece overrides.
     */
    public final int getAudioStream() {

        int as;

        if (isAnyCallActive()) {
            as = playerCap.getStreamType();
        } else {

            // only use nap player if it is actually playing
            AudioTrack track;
            if (playerNap.running && (track = playerNap.audioTrack) != null &&
                track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                as = playerNap.getStreamType();
            } else {
                as = -1;
            }
        }

        if (as < 0) {

            as = tunables.audioStream;

            if (null != outputDevice && (
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO == outputDevice.getType() ||
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == outputDevice.getType())) {

                Debugger.i("Audio", "use bluetooth stream");
                as = tunables.audioStreamBluetooth;
            } else if (null != outputDevice && AudioDeviceInfo.TYPE_BUILTIN_EARPIECE == outputDevice.getType()) {

                Debugger.i("Audio", "use earpiece stream");
                as = tunables.audioStreamEarpiece;
            }
        }

        Debugger.v("Audio", "use stream " + as);
        return as;
    }

    /**
     * Acts only when the call is in state 1. An ordinary call's state is cleared here, while the
     * emergency slot keeps state 1 until recorderStopped finishes its observer. If the start was
     * still pending, the observer gets onFinish directly, since recording never began; stopRecord
     * is called either way.
     */
    public final int stopVoiceRecordInternal(int callId) {
        if (callId != selectedCallTx && callId != MAX_CALLS) {
            Debugger.e("Audio", AppUtils.newFormattedStringBuilder("stopVoiceRecordInternal[", callId, "]: Cannot stop record on non-selected call: ").append(selectedCallTx).toString());
            return 3;
        }

        synchronized (callRecordingState) {
            if (null != recorder && 1 == callRecordingState[callId]) {

                if (callId != MAX_CALLS) {
                    callRecordingState[callId] = 0;
                }

                // if we havent started yet, we never will, tell SDK
                if (recorderStartPending || recorderStartPendingNoPermission) {
                    Debugger.w("Audio", "Stop record[" + callId + "] while waiting to start. Tell core");
                    callRecordingState[callId] = 0;
                    recorderStartPending = false;
                    recorderStartPendingNoPermission = false;
                    // callId equal to MAX_CALLS is past the end of callObservers, so the emergency
                    // recorder is notified instead.
                    if (callId < callObservers.length) {
                        callObservers[callId].onFinish();
                    } else if (null != emergencyRecorder) {
                        emergencyRecorder.onFinish();
                    }
                }

                recorder.stopRecord();
            }
        }

        return 0;
    }

    /**
     * Returns QUALITY_TABLE[7] when qualityIndex is 7 and QUALITY_TABLE[4] for every other index;
     * size() turns the result into a frame count.
     */
    public final int getCodecQuality() {
        int quality = 0;
        if (qualityIndex == 7)
            quality = QUALITY_TABLE[7];
        else
            quality = QUALITY_TABLE[4];

        return quality;
    }

    /**
     * On API 26 and later builds speech attributes with the usage for the current output
     * (Bluetooth, earpiece or default); older versions carry only a legacy stream type, with the
     * Bluetooth override but no earpiece case. Players, the announcement MediaPlayer and focus
     * requests all take their attributes from here, so they follow outputDevice at the time of the
     * call.
     */
    public final AudioAttributes getAudioAttributes() {
        AudioAttributes attributes = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int usage = tunables.audioUsage;

            if (null != outputDevice && (
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO == outputDevice.getType() ||
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == outputDevice.getType())) {

                Debugger.i("Audio", "use bluetooth usage");
                usage = tunables.audioUsageBluetooth;
            } else if (null != outputDevice && AudioDeviceInfo.TYPE_BUILTIN_EARPIECE == outputDevice.getType()) {

                Debugger.i("Audio", "use earpiece usage");
                usage = tunables.audioUsageEarpiece;
            }

            Debugger.i("Audio", "use usage " + usage);

            AudioAttributes.Builder builder = new AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);

            attributes = builder.build();
        } else {

            int as = tunables.audioStream;

            if (null != outputDevice && (
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO == outputDevice.getType() ||
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == outputDevice.getType())) {

                Debugger.i("Audio", "use bluetooth stream");
                as = tunables.audioStreamBluetooth;
            }

            Debugger.v("Audio", "use stream " + as);

            AudioAttributes.Builder builder = new AudioAttributes.Builder()
                .setLegacyStreamType(as);

            attributes = builder.build();
        }

        return attributes;
    }

    /**
     * Encoded microphone audio goes to the emergency recorder while the emergency slot is in state
     * 1, otherwise to the selected call's observer; null when neither applies.
     */
    public final ByteQueue.BlockListener getRecordingObserver() {

        if (peek(MAX_CALLS) == 1 && null != emergencyRecorder) {
            return emergencyRecorder;
        } else if (selectedCallTx >= 0 && selectedCallTx < callObservers.length) {
            return callObservers[selectedCallTx];
        }

        Debugger.w("Audio", "No call set to record. Drop audio.");
        return null;
    }

    /**
     * Emergency modes come before routing: initiator, then receiver, then the headset profile for
     * any headset or Bluetooth output, else the default. A missing configuration is replaced by a
     * default one, which stays assigned.
     */
    public final Configuration.SoundProfile getSoundProfile() {
        if (configuration == null) {
            Debugger.e("Audio", "no config. create default one");
            configuration = new Configuration();
        }

        if (emergencyMode == EmergencyMode.INITIATOR) {
            return configuration.emergencyInitiatorSoundProfile;
        } else if (emergencyMode == EmergencyMode.RECEIVER) {
            return configuration.emergencyReceiverSoundProfile;
        } else if (isHeadsetRoute()) {
            return configuration.headsetSoundProfile;
        } else {
            return configuration.defaultSoundProfile;
        }
    }

    /**
     * Bluetooth outputs use the fixed stream value 6 for volume save and restore rather than the
     * playback stream.
     */
    public final int getVolumeStreamType() {
        if (null != outputDevice && (
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO == outputDevice.getType() ||
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == outputDevice.getType())) {

            Debugger.i("Audio", "use secret bluetooth stream for volume control");
            return 6;
        } else {
            return getAudioStream();
        }
    }

    /**
     * True only with a headset reported plugged (state 1), wired headsets not ignored, and
     * headsetType 1 in the headset profile; when true, cleanup keeps audio focus and
     * requestAudioFocus asks for full GAIN.
     */
    public final boolean isTwoPartyHeadset() {
        return null != headsetReceiver &&
            !tunables.ignoreWiredHeadset &&
            1 == headsetReceiver.getState() &&
            (null != configuration &&
            null != configuration.headsetSoundProfile &&
            null != configuration.headsetSoundProfile.headsetType &&
            configuration.headsetSoundProfile.headsetType.use == 1);
    }

    /**
     * Finishes audio teardown once no call is active: updates SCO via setupBtSco, restores normal
     * mode if allowed, drops focus unless a two-party headset keeps it, and restores the saved
     * volume. While players still run or cleanup is postponed, a PlayerRunnable with code 0 is
     * posted for 500 ms later. A player that should run continuously counts as finished, so
     * cleanup proceeds with it still playing.
     */
    public final void cleanupAfterCall() {

        boolean inCall = isAnyCallActive();
        boolean shouldPlayerBeContinuouslyPlaying = shouldPlayerBeContinuouslyPlaying();

        Debugger.w("Audio", "post cleanup task, inCall=" + inCall + ", shouldPlayerBeContinuouslyPlaying=" + shouldPlayerBeContinuouslyPlaying + ", shouldDelayAudioCleanup=" + cleanupDelayed);

        if (inCall) {
            Debugger.w("Audio", "We're in another call or player should be continuously running. Skip cleanup.");
            return;
        }

        // check if we have stopped
        boolean cleanedUp = playerCap.isStopped() && playerNap.isStopped();

        if (!cleanupDelayed && (cleanedUp || shouldPlayerBeContinuouslyPlaying)) {
            Debugger.i("Audio", "doFinishCleanup");

            // For that tunables subclass the platform headset control is also switched off and put
            // on hook.
            if (tunables instanceof ThalesLink) {
                CSRControl.cvc_off();
                CSRControl.onHook();
            }

            setupBtSco();

            if (tunables.changeInCallAudioMode && !tunables.audioModeAlwaysInCommunication) {
                Debugger.i("Audio", "Restore audio mode to normal");
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }

            if (!isTwoPartyHeadset()) {
                releaseAudioFocus(false);
            }

            Debugger.i("CallVolume", "cleanup");
            callVolume.needsSetup = false;
            restoreCurrentVolume2(this, false);
        } else {

            Debugger.i("Audio", "Delaying audio cleanup, cleanedUp=" + cleanedUp + ", shouldPlayerBeContinuouslyPlaying=" + shouldPlayerBeContinuouslyPlaying);
            // The postponed flag stays set only while players still run and are not meant to be
            // continuous. E.g. after playBusyBonk set it with both players already stopped, this
            // pass clears it and the next pass finishes.
            cleanupDelayed = !cleanedUp && !shouldPlayerBeContinuouslyPlaying;
            handler.postDelayed(new PlayerRunnable(this, 0), 500L);
        }

    }

    /**
     * True when a call is selected for transmit and the recorder is running, delivering audio and
     * in RECORDING state.
     */
    @Override
    public final boolean isPlaybackActive() {
        return selectedCallTx >= 0 &&
            recorder.running &&
            recorder.deliverAudio &&
            recorder.state == VoiceRecorder.State.RECORDING;
    }

    /**
     * Maps the configured quality to a frame count: QUALITY_TABLE[qualityIndex] of 2 gives 6, 5
     * gives 4, 11 gives 11, anything else 3. With the default index 6 (value 2) it returns 6.
     */
    @Override
    public final int remaining() {
        int quality = QUALITY_TABLE[qualityIndex];
        int frames = 0;
        switch (quality) {
            case 2: frames = 6; break;
            case 5: frames = 4; break;
            case 11: frames = 11; break;
            default: frames = 3; break;
        }
        return frames;
    }

    /**
     * Busy tone on playerNap, only outside a voice call. Cleanup is postponed so cleanupAfterCall
     * does not tear down routing while the tone plays; onPlayerStopped releases that once
     * playerNap stops.
     */
    public final void playBusyBonk() {

        Configuration.SoundProfile soundProfile = getSoundProfile();
        if (null != playerNap && busyTone != null && soundProfile.playBusyBonk.use && !voiceCallActive) {
            Debugger.i("Audio", "playing busyBonk");
            cleanupDelayed = true;

            boolean inCall = isAnyCallActive();
            if (!inCall) {
                callVolume.initForSetup();
            }
            setupAudio(inCall, true);

            startPlayerIfNeeded(playerNap);
            playerNap.playTone(busyTone, soundProfile.toneGain.use, false);
        }
    }

    /**
     * Uses tone14 on a narrowband playerCap and denyTone otherwise; unlike the busy tone, no audio
     * setup is done here.
     */
    public final void playDenyTone() {

        Configuration.SoundProfile soundProfile = getSoundProfile();
        if (null != playerCap && soundProfile.playDenyTone.use) {

            byte[] denyTone = playerCap.narrowband ? this.tone14 : this.denyTone;

            if (null != denyTone) {
                Debugger.i("Audio", "playing floorDeny");
                startPlayerIfNeeded(playerCap);
                playerCap.playTone(denyTone, soundProfile.toneGain.use, false);
            }
        }
    }

    /**
     * Plays tone11 at the profile's tone gain on playerNap.
     */
    public final void playReadyTone() {

        Configuration.SoundProfile soundProfile = getSoundProfile();
        if (null != playerNap && tone11 != null && soundProfile.playReadyTone.use) {
            Debugger.i("Audio", "playing readyTone");
            startPlayerIfNeeded(playerNap);
            playerNap.playTone(tone11, soundProfile.toneGain.use, false);
        }
    }

    /**
     * Queues silentTone at gain 0 on playerNap, which starts the player and keeps its stream
     * active, e.g. while an announcement MediaPlayer is starting or after focus is gained outside
     * a call.
     */
    public final void playSilentTone() {

        if (null != playerNap && silentTone != null) {
            Debugger.i("Audio", "playing silent");
            startPlayerIfNeeded(playerNap);
            playerNap.playTone(silentTone, 0, false);
        }
    }

    /**
     * Shutdown: stops the alert loop, both players and the recorder thread, restores the saved
     * volume and unregisters receivers. Unregister failures are swallowed, so a second call does
     * not throw from there.
     */
    public final void stopAll() {

        endlessAlertActive = false;

        if (null != playerNap) {
            playerNap.setContinuous(false);
            playerNap.stop(true, 0L);
        }
        if (null != playerCap) {
            playerCap.setContinuous(false);
            playerCap.stop(true, 0L);
        }
        if (null != recorder) {
            recorder.quit();
        }

        Debugger.i("CallVolume", "cleanup");
        callVolume.needsSetup = false;
        restoreCurrentVolume2(this, false);

        if (null != headsetReceiver && (headsetReceiver instanceof HeadsetReceiver)) {
            try {
                context.unregisterReceiver((HeadsetReceiver) headsetReceiver);
                headsetReceiver = null;
            } catch (Exception e) {
            }
        }

        try {
            context.unregisterReceiver(scoReceiver);
        } catch (Exception e) {
        }
    }


    /* Public Methods - Event Listeners */

    /**
     * Called when the recorder has stopped; tells the recording observer
     * that the recording is finished.
     */
    public final void recorderStopped() {

        Debugger.i("Audio", "recorderStopped");

        // Emergency burst case: the selected call has stopped recording while the emergency slot
        // still records, so instead of finishing an observer a PlayerAction with code 0 is posted
        // for 50 ms later.
        final boolean isEmergency = selectedCallTx >= 0 &&
            peek(selectedCallTx) == 0 &&
            peek(MAX_CALLS) == 1 &&
            null != emergencyRecorder &&
            emergencyRecorder.isRecording();

        if (isEmergency) {

            handler.postDelayed(new PlayerAction(this, 0), 50L);
        } else {

            ByteQueue.BlockListener observer = getRecordingObserver();
            if (null != observer) {

                // Clearing the emergency slot lets peek(MAX_CALLS) and getRecordingObserver fall
                // back to the selected call.
                if (observer == emergencyRecorder) {
                    synchronized (callRecordingState) {
                        callRecordingState[MAX_CALLS] = 0;
                    }
                }

                observer.onFinish();
            }
        }
    }

    /**
     * Marks a PTT voice call as in progress.
     */
    public final void setVoiceCallActive() {

        Debugger.i("Audio", "setVoiceCallActive");

        voiceCallActive = true;

        // With the voice call on, startBluetoothAlwaysOnIfNeeded takes its stop path, stopping
        // playerCap unless it must stay continuous.
        startBluetoothAlwaysOnIfNeeded(false);
    }

    /**
     * Marks the PTT voice call as no longer in progress.
     */
    public final void voiceCallEnded() {

        Debugger.i("Audio", "voiceCallEnded");

        voiceCallActive = false;

        // after voice call is closed, check if bt always on needs to be closed
        // or if call ended tone needs to be played
        startBluetoothAlwaysOnIfNeeded(true);

        // Only when another call is still active: call audio is set up again, a PlayerStartTask
        // with code 0 is posted for 5 s later, and with doVoiceCallEndSilence the alert tone is
        // queued at gain 0 on playerNap.
        if (null != playerNap && alertTone != null) {
            Debugger.i("Audio", AppUtils.newStringBuilder("voiceCallEnded: playing voice call ended beep: ").append(isAnyCallActive()).toString());
            if (isAnyCallActive()) {
                setupAudio(true, true);
                handler.postDelayed(new PlayerStartTask(this, 0), 5000L);

                if (tunables.doVoiceCallEndSilence) {
                    startPlayerIfNeeded(playerNap);
                    playerNap.playTone(alertTone, 0, false);
                }
            }
        }
    }

    /**
     * Blocks until audio init has finished.
     */
    public final void waitForVoiceInit() {
        // Loops on ready to cover spurious wakeups; an interrupt is swallowed and the wait
        // resumes, so this returns only after init completes.
        synchronized (initState) {
            while (!initState.ready) {
                Debugger.i("Audio", "wait for voice to init");
                try {
                    initState.wait();
                } catch (InterruptedException e) {
                }
                Debugger.i("Audio", "voice finished init=" + initState);
            }
        }
    }

    /**
     * Priority is the index of the first preferredDevices entry whose name equals the device's
     * product name and whose output type (isTx) or input type matches, e.g. a match at the third
     * entry gives 2. No match gives Integer.MAX_VALUE, which the configure methods never select.
     */
    public final int pickDevicePriority(AudioDeviceInfo device, boolean isTx) {

        int type = device.getType();
        int id = device.getId();
        String name = device.getProductName().toString();

        Debugger.v("Audio", AppUtils.newStringBuilder("Pick preferred device for ").append(isTx ? "output" : "input").append(" with ").append(name).append("(").append(AudioDevice.typeStr(type)).append(":").append(id).append(")").toString());

        // lower index in the preferred list means higher priority
        int priority = 0;
        for (AudioDevice preferredDevice : preferredDevices) {
            if (preferredDevice.name.equals(name) &&
                ((isTx &&
                preferredDevice.hasOutput &&
                preferredDevice.outputType == type) ||
                (!isTx &&
                preferredDevice.hasInput &&
                preferredDevice.inputType == type))) {

                return priority;
            }

            priority++;
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Refused, still returning 0, while a live call is selected for receive. Otherwise cancels a
     * pending silenceTask so an earlier stop cannot end this playback, marks recorded playback as
     * owning playerCap, arms the volume restore and sets up call audio without changing the mode.
     */
    @Override
    public final int startRecordedVoicePlayback() {

        Debugger.i("Audio", "StartRecordedVoicePlayback");

        if (selectedCallRx >= 0) {
            Debugger.w("Audio", "Another call is currently selected. De-select it first");
            return 0;
        }

        handler.removeCallbacks(silenceTask);

        remoteCallPlaying = true;
        callVolume.initForSetup();
        setupAudio(true, false);
        recordedPlaybackActive = false;

        return 0;
    }

    /**
     * Feeds one recorded blob to playerCap. An invalid blob is replaced by vocoder filler of the
     * standard frame count. The first blob of a playback sets narrowband from its quality (11
     * means narrowband), the codec quality, a 4-frame jitter buffer and starts the player. The
     * write flag is true when readPos is below 18.
     */
    @Override
    public final int playRecordedVoiceBlob(ByteQueue.Block blk) {

        if (!remoteCallPlaying) {
            Debugger.i("Audio", "playRecordedVoiceBlob: another call is playing. drop.");
            return 0;
        }

        if (!vocoder.isBlobValid(blk.data, blk.readPos)) {

            // invalid blob, play silence instead
            Debugger.w("Audio", "recorded blob invalid, fill with silence");

            blk.readPos = vocoder.fillHole(blk.data, vocoder.getNumFrames());
        }

        if (!recordedPlaybackActive) {

            recordedPlaybackActive = true;

            if (!tunables.alwaysUseNarrowbandVocoder) {
                int quality = vocoder.getQualityForBlob(blk.data, blk.readPos);

                playerCap.setNarrowband(quality == 11);
                vocoder.setQuality(quality);
            }
            playerCap.setContinuous(shouldPlayerBeContinuouslyPlaying());

            app.layout.AppUtils.logInt("Add jitter buffer, frames=", 4, playerCap.tag);
            playerCap.addJitterBuffer(4);

            startPlayerIfNeeded(playerCap);
        }

        return playerCap.write(blk, blk.readPos < 18);
    }

    /**
     * Playback does not stop at once: silenceTask runs 2 s later, and a startRecordedVoicePlayback
     * within that time cancels it.
     */
    @Override
    public final int stopRecordedVoicePlayback() {

        CommonUtils.appendField(AppUtils.newStringBuilder("StopRecordedVoicePlayback, voiceCallActive="), voiceCallActive, "Audio");

        if (remoteCallPlaying) {
            handler.postDelayed(silenceTask, 2000L);
        }

        return 0;
    }

    /* AudioFocus */

    @SuppressWarnings("deprecation")
    public final int releaseAudioFocus(boolean force) {

        // Abandons focus only when a gain is held or force is set, returning
        // AUDIOFOCUS_REQUEST_FAILED when nothing was done. currentAudioFocus is reset before the
        // call, so a throwing abandon still leaves the state cleared. The stored AudioFocusRequest
        // is used on API 26 and later, the listener-based call otherwise.
        Debugger.i("Audio", AppUtils.newStringBuilder("releaseAudioFocus, currentAudioFocus=").append(currentAudioFocus).append(", force=").append(force).append(", focusRequest=").append(audioFocusRequest).toString());

        int rs = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        if (currentAudioFocus > 0 || force) {
            try {
                currentAudioFocus = AudioManager.AUDIOFOCUS_NONE;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
                    rs = audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    audioFocusRequest = null;
                } else {
                    rs = audioManager.abandonAudioFocus(this);
                }
            } catch (Exception e) {
            }
        }

        return rs;
    }

    /**
     * Each new gain level runs setupAudioForFocusGain once. Full or transient loss releases the
     * media button and focus, which leaves currentAudioFocus at AUDIOFOCUS_NONE, and during a call
     * stops the recorder unless the selected call is still in state 1. Any other value, such as a
     * duck request, is only stored.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {

        Debugger.i("Audio",
            AppUtils.newStringBuilder("onAudioFocusChange: ").append(currentAudioFocus).append(" -> ").append(focusChange).toString());

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:

            if (currentAudioFocus != focusChange) {

                currentAudioFocus = focusChange;
                setupAudioForFocusGain();
            }
            break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            if (currentAudioFocus != focusChange) {
                currentAudioFocus = focusChange;
                Debugger.i("Audio", AppUtils.newStringBuilder("onAudioFocusChange: AUDIOFOCUS_LOSS: ").append(isAnyCallActive()).toString());

                mediaButtonHandler.unregisterMediaButton();

                int result = releaseAudioFocus(true);
                Debugger.i("Audio", "onAudioFocusChange: releaseAudioFocus result: " + result);
                if (isAnyCallActive()) {
                    synchronized (callRecordingState) {

                        // keep recording only if the selected call is still transmitting
                        if (selectedCallTx < 0 || callRecordingState[selectedCallTx] != 1) {
                            recorder.stopRecord();
                            recorder.enableDeliverAudio();
                        }
                    }
                }

            }
            break;
            default:
            Debugger.w("Audio", "onAudioFocusChange: IGNORED " + focusChange);
            currentAudioFocus = focusChange;
            break;
        }
    }

    /**
     * Saves the current stream volume as a percentage, rounded up as in restoreCurrentVolume2,
     * under the headset or normal key for the current route, holding the same callbacks lock as
     * the restore; apply() writes the preference asynchronously.
     */
    public final void storeCurrentVolume2() {

        if (null != audioManager && null != callbacks) {
            // Synchronize to prevent concurrent saving and restoring
            synchronized (callbacks) {
                boolean isHeadset = isHeadsetRoute();
                int streamType = getVolumeStreamType();
                int systemCurrentVolume = audioManager.getStreamVolume(streamType);
                int systemMaxVolume = audioManager.getStreamMaxVolume(streamType);
                int pseudoCurrentVolume = systemCurrentVolume * 100 / systemMaxVolume;
                if (systemMaxVolume * pseudoCurrentVolume / 100 != systemCurrentVolume) {
                    pseudoCurrentVolume++;
                }
                Debugger.i("Audio", "storeCurrentVolume() stream=" + streamType + ", isHeadset=" + isHeadset + ", volume=" + pseudoCurrentVolume);

                SharedPreferences sp = ((ServiceStateManager.ServiceStateListener) callbacks).manager.prefs;
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(isHeadset ?
                        "lastInCallHeadsetVolume" :
                        "lastInCallNormalVolume", pseudoCurrentVolume);
                editor.apply();
            }
        }
    }

    /**
     * Here a headsetType of 0 or 1 counts, unlike isTwoPartyHeadset, and no plugged headset is
     * required. For those configurations it activates the media session in PLAYING state so media
     * buttons reach it, and outside a call plays silence. During a call it redoes call audio
     * setup, restarts continuous playback and restarts the recorder if the selected call is still
     * in state 1 and the recorder is not already starting or recording.
     */
    public final void setupAudioForFocusGain() {

        boolean inCall = isAnyCallActive();

        Debugger.i("Audio", new StringBuilder("setupAudioForFocusGain, inCall=").append(inCall).append(", recorderState=")
            .append(null != recorder ? (Object) recorder.state : "null").toString());

        boolean is2PHeadset =
            (null != configuration &&
            null != configuration.headsetSoundProfile &&
            null != configuration.headsetSoundProfile.headsetType &&
            (configuration.headsetSoundProfile.headsetType.use == 1 ||
            configuration.headsetSoundProfile.headsetType.use == 0));
        if (is2PHeadset) {
            if (null != mediaButtonHandler.session) {

                Debugger.i("MBA", "registerMediaButton");

                mediaButtonHandler.session.setCallback(mediaButtonHandler.sessionCallback, mediaButtonHandler.handler);
                mediaButtonHandler.session.setActive(true);

                long updateTime = SystemClock.elapsedRealtime();
                PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING, -1L, 1.0f, updateTime)
                    .setActions(1590L)
                    .build();

                mediaButtonHandler.session.setPlaybackState(playbackState);

                mediaButtonHandler.mediaButtonRegistered = true;
            }

            if (!inCall) { playSilentTone(); }

            if (null != mediaButtonHandler.session) {
                Debugger.i("MBA", new StringBuilder("setActive: ").append(true).append(" <- ").append(mediaButtonHandler.session.isActive()).toString());
                mediaButtonHandler.session.setActive(true);
            }
        }

        // resume calls here
        if (inCall) {
            setupAudio(true, true);

            if (playerCap != null) {
                boolean playerContinuouslyRunning = shouldPlayerBeContinuouslyPlaying();
                playerCap.setContinuous(playerContinuouslyRunning);
                if (playerContinuouslyRunning) {
                    startPlayerIfNeeded(playerCap);
                }
            }

            // start recording if the selected call is still transmitting
            synchronized (callRecordingState) {
                if (null != recorder &&
                    !(recorder.running &&
                    (recorder.state == VoiceRecorder.State.STARTING || recorder.state == VoiceRecorder.State.RECORDING)) &&
                    selectedCallTx >= 0 &&
                    1 == callRecordingState[selectedCallTx]) {

                    Debugger.i("Audio", AppUtils.newStringBuilder("startRecorder using device ").append(inputDevice != null ? inputDevice.getProductName() : "(null)").append("(").append(AudioDevice.typeStr(inputDevice != null ? inputDevice.getType() : -1)).append(")").toString());
                    recorder.startRecord();
                }
            }

        }
    }

    // manages bluetooth connectivity
    public final boolean setupBtSco() {

        // Reconciles SCO with the current state and reports whether playback may start now. SCO is
        // stopped when nothing needs audio, a player restart is pending, a PTT voice call is
        // active or the output is not Bluetooth; cycled when it should run but the last state is
        // DISCONNECTED; otherwise started if not running. E.g. first tone on A2DP with no voice
        // call: SCO starts, PlayerRestartTask is posted for 3 s, and false is returned because the
        // state is not yet CONNECTED, so startPlayerIfNeeded defers the player.
        int type = (outputDevice != null) ? outputDevice.getType() : 0;
        boolean playerRunning = (shouldPlayerBeContinuouslyPlaying() || playerCap.running || playerNap.running);
        boolean playerRestarting = playerCap.restartRequested || (!playerCap.running && playerCap.audioTrack != null);

        boolean inCall = isAnyCallActive();

        Debugger.i("Audio", AppUtils.newStringBuilder("setupBtSco type=").append(AudioDevice.typeStr(type)).append(", btScoRunning=").append(btScoRunning).append(", btScoState=").append(btScoState).append(", btScoCycle=").append(btScoCycle).append(", voiceCallActive=").append(voiceCallActive).append(", isPlayerRunning=").append(playerRunning).append(", isPlayerCleaningUp=").append(playerRestarting).append(", inCall=").append(inCall).toString());

        if ((!inCall && !playerRunning) || playerRestarting || voiceCallActive || !(AudioDeviceInfo.TYPE_BLUETOOTH_SCO == type || AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == type)) {

            if (btScoRunning) {
                Debugger.i("Audio", "Stop Bluetooth SCO");

                btScoRunning = false;
                boolean stop;
                // btScoCycle is only read and written under this object's lock; while it is set
                // the SCO stop call is skipped.
                synchronized (this) {
                    stop = !btScoCycle;
                }

                if (stop) {
                    audioManager.stopBluetoothSco();
                }
            }

        } else if (btScoRunning && btScoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {

            // Only the caller that sets btScoCycle performs the cycle; others see it set and do
            // nothing. After stopping, a DeferredTask with code 2 is posted for 1 s later while
            // btScoRunning is still true.
            boolean cycle = false;
            synchronized (this) {
                if (!btScoCycle) {
                    btScoCycle = true;
                    cycle = true;
                }
            }

            if (cycle) {
                Debugger.w("Audio", "We think BT SCO is running but it isn't. Cycle it.");
                audioManager.stopBluetoothSco();

                if (btScoRunning) {
                    handler.postDelayed(new DeferredTask(this, 2), 1000L);
                }
            }
        } else if (!btScoRunning) {
            Debugger.i("Audio", "Start Bluetooth SCO");
            btScoRunning = true;

            synchronized (this) {
                btScoCycle = true;
            }

            audioManager.startBluetoothSco();

            // PlayerRestartTask runs 3 s after the start request.
            handler.postDelayed(new PlayerRestartTask(this), 3000L);
        }

        // bluetooth: usable when a voice call is active or SCO is connected
        // other devices: usable when SCO is neither running nor connected
        boolean isBt = AudioDeviceInfo.TYPE_BLUETOOTH_SCO == type || AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == type;
        // E.g. a wired headset with SCO not running and state DISCONNECTED or -1 returns true;
        // A2DP with SCO running but not yet CONNECTED and no voice call returns false.
        return (isBt && (voiceCallActive || btScoRunning && btScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED)) ||
            (!isBt && !btScoRunning && btScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED);
    }

    /**
     * True in two cases: a call or recorded playback is active and the platform keeps the player
     * always running, or Bluetooth-always-on is set, no voice call is active and the output is
     * Bluetooth. Callers use it to decide whether playerCap keeps running and whether cleanup may
     * finish.
     */
    public final boolean shouldPlayerBeContinuouslyPlaying() {
        int type = (outputDevice != null) ? outputDevice.getType() : 0;

        Debugger.i("Audio", "shouldPlayerBeContinuouslyPlaying inCall=" + isAnyCallActive() + ", rcp=" + remoteCallPlaying + ", bao=" + (configuration != null && configuration.bluetoothAlwaysOn.use) + ", vca=" + voiceCallActive + ", type=" + type);
        return ((isAnyCallActive() || remoteCallPlaying) && tunables.playerAlwaysRunning) ||
            (configuration != null && configuration.bluetoothAlwaysOn.use && !voiceCallActive && (AudioDeviceInfo.TYPE_BLUETOOTH_SCO == type || AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == type));
    }

    /**
     * Stops the emergency recorder itself, then runs the shared stop path for the emergency slot
     * MAX_CALLS.
     */
    public final int stopVoiceRecordEmergency() {
        Debugger.i("Audio", AppUtils.newStringBuilder("StopVoiceRecordEmergency: emergencyMode=").append(emergencyMode).toString());
        if (null != emergencyRecorder) {
            emergencyRecorder.stopRecord();
        }
        return stopVoiceRecordInternal(MAX_CALLS);
    }

    /**
     * Tears down an ended call, acting only if it was active. Pending record starts for the
     * selected call are dropped, playerCap stops unless another call or continuous mode needs it,
     * emergency delivery stops, and the recorder is stopped for this call or when none is
     * selected. An emergency burst still recording returns early, before the recorder stop and the
     * 500 ms PlayerRunnable code 2 post. callId must be below MAX_CALLS.
     */
    @Override
    public final void skip(int callId) {
        BeepLoader.appendField(AppUtils.newFormattedStringBuilder("cleanup[", callId, "], inCall=").append(callActive[callId])
                .append(", voiceCallActive=").append(voiceCallActive).append(", selectedCallTx="), selectedCallTx, "Audio");
        if (callActive[callId]) {
            callActive[callId] = false;
            if (callId == selectedCallTx) {
                recorderStartPending = false;
                recorderStartPendingNoPermission = false;
            }

            if (!isAnyCallActive() && !shouldPlayerBeContinuouslyPlaying()) {
                playerCap.stop(true, 0L);
                playerCap.setContinuous(false);
            }

            if (null != emergencyRecorder) {
                emergencyRecorder.stopDelivery();
                if (emergencyRecorder.isRecording()) {
                    Debugger.w("Audio", "Skip reset of cleanup since we are recording emergency burst");
                    return;
                }
            }

            // force stop recording
            synchronized (callRecordingState) {
                if (null != recorder && (selectedCallTx == callId || selectedCallTx < 0)) {
                    recorder.stopRecord();
                }
            }

            handler.postDelayed(new PlayerRunnable(this, 2), 500L);
        }
    }

    /**
     * Begins transmit for callId: marks it recording first, then undoes that and returns 3 if the
     * call is not selected; a repeated start returns 0 without change. In AMR emergency mode the
     * emergency recorder delivers to this call's observer instead of the normal recorder starting.
     */
    @Override
    public final int seek(int callId) {
        BeepLoader.appendField(AppUtils.newFormattedStringBuilder("StartVoiceRecord[", callId, "]: selectedCallTx="), selectedCallTx, "Audio");

        synchronized (callRecordingState) {
            if (callRecordingState[callId] == 1) {
                Debugger.e("Audio", "StartVoiceRecord[" + callId + "]: Recorder already going");
                return 0;
            }
            callRecordingState[callId] = 1;
        }

        if (callId != selectedCallTx) {
            Debugger.e("Audio", AppUtils.newFormattedStringBuilder("StartVoiceRecord[", callId, "]: Cannot record on non-selected call: ").append(selectedCallTx).toString());
            synchronized (callRecordingState) {
                callRecordingState[callId] = 0;
            }
            return 3;
        }

        if (emergencyMode == EmergencyMode.AMR && null != emergencyRecorder) {
            emergencyRecorder.setObserver(callObservers[callId]);
            emergencyRecorder.startDelivery();
            return 0;
        }

        return startVoiceRecordInternal(callId);
    }

    /**
     * Ends transmit for the selected call, returning 3 for any other. AMR emergency mode only
     * stops delivery and clears the state, leaving the emergency recorder itself running.
     */
    @Override
    public final int limit(int callId) {
        BeepLoader.appendField(AppUtils.newFormattedStringBuilder("StopVoiceRecord[", callId, "]: selectedCallTx="), selectedCallTx, "Audio");

        if (callId != selectedCallTx) {
            Debugger.e("Audio", AppUtils.newFormattedStringBuilder("StopVoiceRecord[", callId, "]: Cannot record on non-selected call: ").append(selectedCallTx).toString());
            return 3;
        }

        if (emergencyMode == EmergencyMode.AMR && null != emergencyRecorder) {
            emergencyRecorder.stopDelivery();
            synchronized (callRecordingState) {
                callRecordingState[callId] = 0;
            }
            return 0;
        }

        return stopVoiceRecordInternal(callId);
    }

    /**
     * id must be below MAX_CALLS; the emergency slot uses emergencyRecorder instead.
     */
    @Override
    public final void addListener(int id, ByteQueue.BlockListener listener) {
        Debugger.i("Audio", "registerObserver[" + id + "]: " + listener);
        callObservers[id] = listener;
    }

    /**
     * Prepares receive playback for callId: state 2, jitter buffer rearmed for the next readInto,
     * and a depth taken from the current call timer if positive, else from QoS info, else 320 ms.
     * The value is clamped to 40-10000 ms and divided by 20, e.g. 320 gives 16 frames and 25 gives
     * 2. configuration must be set.
     */
    @Override
    public final int advance(int callId) {
        Debugger.i("Audio", "StartVoicePlayback[" + callId + "]");
        synchronized (callRecordingState) {
            callRecordingState[callId] = 2;
        }
        jitterReady[callId] = false;

        Configuration config = configuration;
        CallTimers[] callTimers = config.callTimers;
        int frames = 320;

        if (callTimers != null && callTimers[callTimerIndex].jitterBufferDuration > 0) {
            frames = callTimers[callTimerIndex].jitterBufferDuration;
            app.layout.AppUtils.logInt("init jitter buffer from call timers: ", frames, "Audio");
        } else if (config.qosInfo != null) {
            frames = config.qosInfo.jitterBufferDuration;
            app.layout.AppUtils.logInt("init jitter buffer from qos info: ", frames, "Audio");
        }

        // clamp the duration between 40ms and 10,000ms
        if (frames < 40) {
            frames = 40;
        } else if (frames > 10000) {
            frames = 10000;
        }

        // convert to frame count
        jitterFrames[callId] = frames / 20;
        BeepLoader.appendField(AppUtils.newStringBuilder("Set jitter frames to "), jitterFrames[callId], "Audio");
        return 0;
    }

    /**
     * Returns the blob's frame count when it is to be copied, or 0: a kept block always counts, a
     * dropped one only if the vocoder accepts it.
     */
    @Override
    public final int copyTo(ByteQueue.Block blk, boolean drop) {
        final boolean shouldBlobBeCopied = !drop && blk != null || (drop && vocoder.isBlobValid(blk.data, blk.readPos));

        if (shouldBlobBeCopied) {
            return vocoder.getFrameCount(blk.data, blk.readPos);
        }

        return 0;
    }

    /**
     * Encodes one PCM buffer with the recorder's vocoder while holding the vocoder's lock, so no
     * other user of the shared vocoder interleaves, and returns null if the encoder is not
     * initialized. The result has 16 spare bytes, readPos at the end of the encoded data and mark
     * set to the frame count.
     */
    @Override
    public final ByteQueue.Block fromShorts(short[] pcm) {
        VoiceRecorder rec = recorder;
        ByteQueue.Block result;
        int numFrames;
        byte[] encoded;
        synchronized (rec.vocoder) {
            result = null;
            if (!rec.encoderInitialized) {
                Debugger.e("Recorder", "Vocoder not initialized in encodePcmData");
                return result;
            }
            numFrames = rec.vocoder.getNumFrames();
            encoded = rec.vocoder.encode(numFrames, pcm);
        }
        Debugger.v("Recorder", AppUtils.newStringBuilder("encode ").append(rec.vocoder.getNumFrames()).append(" frames, ").append(pcm.length).append(" pcmLen, ")
                .append(rec.vocoder.getPcmLen()).append(" pcmInLen, ").append(encoded.length).append(" bytes").toString());
        ByteQueue.Block encodedBlock = new ByteQueue.Block(encoded.length + 16);
        try {
            System.arraycopy(encoded, 0, encodedBlock.data, 0, encoded.length);
            encodedBlock.readPos = encoded.length;
            encodedBlock.mark = numFrames;
            result = encodedBlock;
        } catch (IndexOutOfBoundsException e) {
            Debugger.e("Recorder", AppUtils.newStringBuilder("DROPPING ENCODED BYTES: ").append(rec.vocoder.getPcmLen()).append(", ").append(rec.vocoder.getNumFrames())
                    .append(", ").append(encoded.length).toString(), e);
        }
        return result;
    }

    /**
     * Overrides the jitter depth from a millisecond value; zero or negative values are ignored.
     * Below 40 gives 2 frames, above 10000 gives 500, otherwise value / 20, e.g. 150 gives 7.
     */
    @Override
    public final void setRange(int callId, int rangeFrame) {
        if (0 < rangeFrame) {
            if (rangeFrame < 40) {
                jitterFrames[callId] = 2;
            } else if (rangeFrame > 10000) {
                jitterFrames[callId] = 500;
            } else {
                // convert to frame count
                jitterFrames[callId] = rangeFrame / 20;
            }

            BeepLoader.appendField(AppUtils.newFormattedStringBuilder("[", callId, "]: set jitter frames from DP IE: "), jitterFrames[callId], "Audio");
        }
    }

    /**
     * Ends receive playback for callId by marking it idle; always returns 0.
     */
    @Override
    public final int read(int callId) {
        Debugger.i("Audio", "StopVoicePlayback[" + callId + "]");
        synchronized (callRecordingState) {
            callRecordingState[callId] = 0;
            return 0;
        }
    }

    @Override
    public final int peek(int callId) {
        synchronized (callRecordingState) {
            return callRecordingState[callId];
        }
    }

    /**
     * Plays a live blob only for the call selected for receive and only while recorded playback is
     * not active; anything else is dropped with result 0, and 2 means playerCap does not exist.
     * The first blob after advance plays the taken tone (tone15 on narrowband, silentTone
     * otherwise) and adds the call's jitter buffer. The first data byte is kept as fillHoleFrames
     * for slice.
     */
    @Override
    public final int readInto(int id, ByteQueue.Block blk) {

        if (id == selectedCallRx && !remoteCallPlaying) {
            if (playerCap == null) {
                return 2;
            }

            fillHoleFrames = blk.data[0];

            if (!jitterReady[id]) {

                Configuration.SoundProfile soundProfile = getSoundProfile();
                if (playerCap != null && soundProfile.playTakenTone.use) {
                    final byte[] dongToPlay = playerCap.narrowband ? this.tone15 : this.silentTone;
                    if (null != dongToPlay) {
                        Debugger.i("Audio", "playing floorTaken");
                        startPlayerIfNeeded(playerCap);
                        playerCap.playTone(dongToPlay, soundProfile.toneGain.use, false);
                    }
                }

                jitterReady[id] = true;

                int frames = jitterFrames[id];

                app.layout.AppUtils.logInt("Add jitter buffer, frames=", frames, playerCap.tag);
                playerCap.addJitterBuffer(frames);
            }

            startPlayerIfNeeded(playerCap);
            return playerCap.write(blk, blk.readPos < 18);
        }

        CommonUtils.appendField(AppUtils.newFormattedStringBuilder("playVoiceBlob[", id, "]: another call is playing, drop. selectedCallRx=").append(selectedCallRx).append(", recordedCallPlayback="), remoteCallPlaying, "Audio");
        return 0;
    }

    /**
     * Frame count the vocoder reports for the quality from getCodecQuality.
     */
    @Override
    public final int size() {
        int quality = getCodecQuality();
        return vocoder.getNumFramesForQuality(quality);
    }

    /**
     * Same mapping as remaining() but from the blob's own quality: 10 gives 3, 5 gives 4, 2 gives
     * 6, 11 gives 11, any other value 0.
     */
    @Override
    public final int writeTo(ByteQueue.Block buffer) {
        int quality = vocoder.getQualityForBlob(buffer.data, buffer.readPos);

        int remaining = 0;
        switch (quality) {
            case 10:
            remaining = 3;
            break;
            case 5:
            remaining = 4;
            break;
            case 2:
            remaining = 6;
            break;
            case 11:
            remaining = 11;
            break;
        }

        return remaining;
    }

    /**
     * Builds a 255-byte filler block from the vocoder using fillHoleFrames from the last readInto;
     * its arguments do not affect the result.
     */
    @Override
    public final ByteQueue.Block slice(int writeHead, int capacity) {

        Debugger.i("Audio", AppUtils.newStringBuilder("fillHole: ").append(fillHoleFrames).toString());

        ByteQueue.Block blk = new ByteQueue.Block(255);
        blk.readPos = vocoder.fillHole(blk.data, fillHoleFrames);
        return blk;
    }

    /* -------------------------------------------------------------------------------------------*/

    /** Restores the stored call volume once the player is ready and the audio route is known */
    public final class CallVolumeController {
        public boolean playerReady = false;
        public AudioDeviceInfo audioRoute = null;
        /**
         * needsSetup arms a one-time restore with the minimum check; playerReady and audioRoute
         * are the two conditions it waits for, and initForSetup resets all three.
         */
        public boolean needsSetup = false;

        /** The controller this volume keeper belongs to (DeferredTask code 3 reads its players). */
        public final VoiceAudioController getOwner() {
            return VoiceAudioController.this;
        }

        /**
         * A route type change outside a pending setup restores the saved volume at once without
         * the minimum, e.g. switching from speaker to a wired headset picks the headset key. Then
         * processSetup may complete a pending setup. info must be non-null.
         */
        public final void setAudioRoute(AudioDeviceInfo info) {
            final boolean hasChanged = audioRoute == null ||
                audioRoute.getType() != info.getType();

            audioRoute = info;

            if (!needsSetup && hasChanged) {
                restoreCurrentVolume2(VoiceAudioController.this, false);
            }

            processSetup();
        }

        /**
         * needsSetup stays false on platforms with absolute volume control, so no restore is armed
         * there.
         */
        public final void initForSetup() {
            this.needsSetup = !tunables.hasAbsoluteVolumeControl;
            CommonUtils.appendField(AppUtils.newStringBuilder("initForSetup="), needsSetup, "CallVolume");
            this.playerReady = false;
            this.audioRoute = null;
        }

        public final void processSetup() {

            StringBuilder builder = AppUtils.newStringBuilder("process, needsSetup=").append(needsSetup).append(", playerReady=").append(playerReady).append(", audioRouteSet=");
            Debugger.i("CallVolume", builder.append(audioRoute == null ? "null" : AudioDevice.typeStr(audioRoute.getType())).toString());

            // All three conditions must hold; clearing needsSetup first makes the restore happen
            // once per setup.
            if (needsSetup && playerReady && audioRoute != null) {

                needsSetup = false;

                restoreCurrentVolume2(VoiceAudioController.this, true);
            }
        }

        /**
         * Before API 24 with no route yet, the route is read from the active player at once;
         * otherwise a DeferredTask with code 3 is posted for 300 ms later, and until a route is
         * set processSetup does nothing.
         */
        public final void onPlayerReady() {

            this.playerReady = true;

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && audioRoute == null) {

                Debugger.i("CallVolume", "OS6 audio route check");
                audioRoute = (isAnyCallActive() ? playerCap : playerNap).getRoutedDevice();
            } else {
                handler.postDelayed(new DeferredTask(this, 3), 300L);
            }

            processSetup();
        }
    }

    /**
     * Bluetooth outputs count as headset routes, which selects the headset sound profile and the
     * headset volume key.
     */
    @SuppressLint("InlinedApi")
    public final boolean isHeadsetRoute() {
        final int type = null != outputDevice ? outputDevice.getType() : 0;
        return AudioDeviceInfo.TYPE_WIRED_HEADSET == type ||
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES == type ||
            AudioDeviceInfo.TYPE_USB_HEADSET == type ||
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO == type ||
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == type;
    }

    /**
     * Scans callActive only; the emergency slot has no entry there, so it never counts as an
     * active call.
     */
    public final boolean isAnyCallActive() {
        boolean isActive = false;

        for (boolean v : callActive) {
            if (v) {
                isActive = true;
                break;
            }
        }

        return isActive;
    }

    public final AudioDeviceInfo[] getInputDevices() {
        return audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
    }

    public final AudioDeviceInfo[] getOutputDevices() {
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    }

    /**
     * Stored even before init; after init the devices are re-picked, forcibly only when a call is
     * active, and the Bluetooth-always-on player is re-evaluated.
     */
    public final void setPreferredDevices(ArrayList<AudioDevice> preferredDevices) {
        if (!tunables.allowInputAudioPathConfiguration && !tunables.allowOutputAudioPathConfiguration) {
            Debugger.i("Audio", "Audio device configuration not allowed. Skip.");
            return;
        }

        Debugger.i("Audio", AppUtils.newStringBuilder("Set ").append(preferredDevices.size()).append(" preferred devices").toString());

        this.preferredDevices = preferredDevices;

        if (initState.ready) {
            final boolean inCall = isAnyCallActive();
            configureOutputDevice(inCall);
            configureInputDevice(inCall);
            startBluetoothAlwaysOnIfNeeded(false);
        }

    }

    /**
     * When playerNap stops, postponed cleanup is released, and if playerCap is idle a PlayerAction
     * with code 1 is posted for 500 ms later. Every stop re-evaluates SCO, so SCO can drop once
     * both players are idle.
     */
    public final void onPlayerStopped(AudioPlayer p) {

        Debugger.i("Audio", "player stopped");

        if (p == playerNap) {
            cleanupDelayed = false;

            if (!playerCap.running) {
                handler.postDelayed(new PlayerAction(this, 1), 500L);
            }
        }
        setupBtSco();
    }

    /**
     * Takes effect at the next getSoundProfile call, and in seek and limit for AMR mode.
     */
    public final void setEmergencyMode(EmergencyMode mode) {

        Debugger.i("Audio", "setEmergencyMode: " + mode);

        emergencyMode = mode;
    }

    /**
     * Plays a channel's announcement when enabled, the file exists and no announcement is playing;
     * while one plays, the request replaces pendingChannel. The playback itself runs later on the
     * handler thread.
     */
    public final void playChannelSound(final GroupList.Entry gle) {
        final Configuration.SoundProfile sp = getSoundProfile();
        final File soundFile = ChannelAnnouncementConverter.soundFile(context, gle);
        if (sp.playChannelSounds.use && soundFile.exists() && soundFile.isFile() && mediaPlayer == null) {
            handler.post(() -> playChannelTone(this, gle, sp, soundFile));
        } else if (null != mediaPlayer) {
            BeepLoader.appendField(AppUtils.newStringBuilder("Pend play channel gid="), gle.id, "Audio");
            pendingChannel = gle;
        } else {
            CommonUtils.appendField(AppUtils.newStringBuilder("Skip play channel gid=").append(gle.id).append(", play=")
                    .append(sp.playChannelSounds.use).append(", exists="), soundFile.exists() && soundFile.isFile(), "Audio");
        }
    }

    /**
     * Enabling while already active posts no second loop, and the player choice of the first
     * enable stays until disabled.
     */
    public final void setEndlessAlert(boolean enable, boolean primaryPlayer) {

        if (enable) {

            if (!endlessAlertActive) {

                Debugger.i("Audio", "start endless alert task");

                endlessAlertActive = true;
                endlessAlertUsePrimary = primaryPlayer;

                handler.post(endlessAlertTask);
            }
        } else {

            if (endlessAlertActive) {

                Debugger.i("Audio", "stop endless alert task");

                handler.removeCallbacks(endlessAlertTask);

                endlessAlertActive = false;
                endlessAlertUsePrimary = false;
            }
        }

    }

    /**
     * Asks for full GAIN with a two-party headset or when configured to take focus in the
     * foreground, else exclusive transient gain. Returns false without a request if that level is
     * already held, and requests only when no gain is held and force or a two-party headset
     * applies; e.g. holding GAIN_TRANSIENT while GAIN is wanted returns false. On success the
     * focus is recorded and setupAudioForFocusGain runs.
     */
    @SuppressWarnings("deprecation")
    public final boolean requestAudioFocus(boolean force) {
        boolean is2PHeadset = isTwoPartyHeadset();
        BeepLoader.appendField(new StringBuilder().append("requestAudioFocus force=").append(force)
                .append(", is2PHeadset=").append(is2PHeadset).append(", currentAudioFocus="), currentAudioFocus, "Audio");

        int focus = (is2PHeadset || tunables.acquireAudioFocusOnForeground) ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;

        if (currentAudioFocus == focus) {
            Debugger.i("Audio", AppUtils.newStringBuilder("requestAudioFocus focus is already=").append(currentAudioFocus).append(", leave as is.").toString());
            return false;
        }
        if (currentAudioFocus != AudioManager.AUDIOFOCUS_GAIN &&
            currentAudioFocus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT &&
            currentAudioFocus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE &&
            (force || is2PHeadset)) {

            try {
                int result;

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioFocusRequest = new AudioFocusRequest.Builder(focus)
                        .setAudioAttributes(getAudioAttributes())
                        .setOnAudioFocusChangeListener(this, handler)
                        .build();

                    result = audioManager.requestAudioFocus(audioFocusRequest);
                } else {
                    result = audioManager.requestAudioFocus(this, getAudioStream(), focus);
                }

                Debugger.i("Audio", "requestAudioFocus result: " + result + ", focusRequest=" + audioFocusRequest);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    currentAudioFocus = focus;
                    setupAudioForFocusGain();
                    return true;
                }
            } catch (Exception e) {
                Debugger.e("Audio", AppUtils.newStringBuilder("Fail requestAudioFocus: ").append(e.toString()).toString());
            }
        }

        return false;
    }

    public final void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
