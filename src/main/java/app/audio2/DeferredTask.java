/*
 * Runs one of several deferred jobs, chosen by the action code given at construction, against an
 * instance whose type depends on that code. Code 0 generates channel announcement files, and 1
 * runs a wrapped Runnable. Code 2 starts Bluetooth SCO and schedules a restart, 3 fills in a
 * missing call audio route, and 4 stops location tracking. Code 5, code 6 and all other codes
 * notify listeners or refresh state. The instance must be of the type the chosen case casts to, or
 * the cast fails.
 */
package app.audio2;

import android.speech.tts.Voice;

import com.milalia.eptt.android.service.ServiceStateManager;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import app.audio.VoiceAudioController;
import app.audio3.CoreListener;
import app.audio3.GroupEventListener;
import app.privaren.LocationTracker;
import app.injection.CallbackAdapter;
import app.layout.AppUtils;

import java.io.File;

public final class DeferredTask implements Runnable {
    public final int action;
    public final Object instance;

    public DeferredTask(Object instance, int action) {
        this.action = action;
        this.instance = instance;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ChannelAnnouncementConverter converter = (ChannelAnnouncementConverter) this.instance;
                Debugger.i("CAC", "Start generating sounds");
                // Requires converter.tts to be set. voiceName keeps its last value when the engine
                // reports no voice.
                Voice current = converter.tts.getVoice();
                if (current != null) {
                    ChannelAnnouncementConverter.voiceName = current.getName();
                }
                // A null voice means there is no usable voice for the current language, so no
                // files are made and the listener is released below.
                if (current != null && ChannelAnnouncementConverter.voiceName != null) {
                    Debugger.i("CAC", AppUtils.newStringBuilder("Use voice ").append(ChannelAnnouncementConverter.voiceName).toString());
                    GroupList.GroupListIterator it = converter.groups.iterator();
                    boolean newFiles = false;
                    String queuedKey = null;
                    // Example: groups 1 (file exists), 2 (queued) and 3 (fails) leave doneKey as
                    // gid=2, so only completion of gid=2 ends the wait.
                    while (it.hasNext()) {
                        GroupList.Entry entry = it.next();
                        String soundText = ChannelAnnouncementConverter.soundText(entry);
                        File soundFile = ChannelAnnouncementConverter.soundFile(converter.context, entry);
                        // Only missing files are synthesized. Synthesis is queued, and it finishes
                        // later through the progress listener.
                        if (!soundFile.exists()) {
                            StringBuilder uc2 = AppUtils.newStringBuilder("gid=");
                            uc2.append(entry.id);
                            converter.doneKey = uc2.toString();
                            Debugger.i("CAC", AppUtils.newStringBuilder("Generate sound file for ").append(converter.doneKey).toString());
                            int result = converter.tts.synthesizeToFile(soundText, null, soundFile, converter.doneKey);
                            // 0 is TextToSpeech.SUCCESS. A failure is logged, the file does not
                            // count as new, and doneKey falls back to the last queued file.
                            if (result != 0) {
                                StringBuilder uc5 = AppUtils.newStringBuilder("Failed to generate sound file for ");
                                uc5.append(converter.doneKey);
                                uc5.append(". Error=");
                                uc5.append(result);
                                Debugger.e("CAC", uc5.toString());
                                converter.doneKey = queuedKey;
                            } else {
                                queuedKey = converter.doneKey;
                                newFiles = true;
                            }
                        } else {
                            StringBuilder uc4 = AppUtils.newStringBuilder("Already have sound file for gid=");
                            uc4.append(entry.id);
                            Debugger.v("CAC", uc4.toString());
                        }
                    }
                    // When nothing was queued, no done callback will arrive, so the listener is
                    // released here. Otherwise the wait ends in onUtteranceDone.
                    if (!newFiles && converter.listener != null) {
                        Debugger.i("CAC", "Nothing to do");
                        ((CallbackAdapter) converter.listener).clearListener();
                        return;
                    }
                    return;
                }
                Debugger.e("CAC", "Cannot generate channel announcements. Current language not supported.");
                if (converter.listener != null) {
                    ((CallbackAdapter) converter.listener).clearListener();
                    return;
                }
                return;
            case 1:
                // Runs the wrapped Runnable on the current thread.
                Runnable playerTask = (Runnable) this.instance;
                playerTask.run();
                return;
            case 2:
                VoiceAudioController voiceAudioController = (VoiceAudioController) this.instance;
                voiceAudioController.audioManager.startBluetoothSco();
                // 3000 ms after SCO is started, PlayerRestartTask clears btScoCycle and sets SCO
                // up again on the handler's thread.
                voiceAudioController.handler.postDelayed(new PlayerRestartTask(voiceAudioController), 3000);
                return;
            case 3:
                VoiceAudioController.CallVolumeController callVolumeController = (VoiceAudioController.CallVolumeController) this.instance;
                // Acts only when no route was recorded. It uses the routed device of playerCap
                // while any call is active, and of playerNap otherwise.
                if (callVolumeController.audioRoute == null) {
                    Debugger.i("CallVolume", "Audio route never set on player. Try to set it now.");
                    VoiceAudioController owner = callVolumeController.getOwner();
                    callVolumeController.setAudioRoute((owner.isAnyCallActive()
                            ? owner.playerCap
                            : owner.playerNap).getRoutedDevice());
                    return;
                }
                return;
            case 4:
                LocationTracker locationTracker = (LocationTracker) this.instance;
                // The core tracking flag (set by startTracking) is cleared before location updating is deactivated.
                locationTracker.coreActive = false;
                locationTracker.deactivateLocationUpdating();
                return;
            // Reports a voice state of true to the group event listener.
            case 5:
                ((GroupEventListener) this.instance).onVoiceState(true);
                return;
            case 6:
                // States are initialised before the core service is told to update them.
                ServiceStateManager serviceStateManager = (ServiceStateManager) this.instance;
                serviceStateManager.initServiceStates();
                serviceStateManager.service.updateCoreServiceStates(true);
                return;
            // Any code other than 0 to 6 lands here and refreshes the core listener.
            default:
                CoreListener coreListener = (CoreListener) this.instance;
                coreListener.onRefresh();
                return;
        }
    }
}
