/*
 * Tracks wired headset plug state and microphone presence from headset plug broadcasts, and passes
 * changes to its state listener, which must be a VoiceAudioController. The constructor seeds state
 * from the current sticky broadcast. On unplug, when the configured headset type's use value is 1,
 * the listener's button handler returns to idle and any held button is released. A two-party
 * headset also re-requests audio focus on each change.
 */
package app.audio2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;

import app.audio.VoiceAudioController;
import app.audio3.DispatcherHolder;
import app.layout.AppUtils;
import app.privaren.StateSource;

public final class HeadsetReceiver extends BroadcastReceiver implements StateSource {
    public StateSource.StateListener callback;
    /**
     * 1 when the last broadcast reported a microphone, otherwise 0, which is also the default when
     * the extra is absent.
     */
    public int mic;
    /**
     * Plug state from the last broadcast; 0 when unplugged or when the extra is absent.
     */
    public int state;

    @Override
    public final void setStateListener(StateSource.StateListener stateListener) {
        this.callback = stateListener;
    }

    @Override
    public final int getState() {
        return this.state;
    }

    /**
     * Registering a null receiver only returns the current sticky headset broadcast, or null if
     * there is none, and onReceive then sets state and mic from it. This call does not register
     * this receiver.
     */
    public HeadsetReceiver(Context context) {
        onReceive(context, context.registerReceiver((BroadcastReceiver) null, new IntentFilter("android.intent.action.HEADSET_PLUG")));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = null;
        // A null intent or another action is logged and otherwise ignored.
        if (intent != null) {
            action = intent.getAction();
        }
        Debugger.i("HR", AppUtils.newStringBuilder("onReceive, action=").append(action != null ? action : "null").toString());
        if (action != null && action.equals("android.intent.action.HEADSET_PLUG")) {
            this.state = intent.getIntExtra("state", 0);
            this.mic = intent.getIntExtra("microphone", 0);
            BeepLoader.appendField(AppUtils.newStringBuilder("onReceive: state:").append(this.state).append(", mic: "), this.mic, "HR");
            StateSource.StateListener stateListener = this.callback;
            if (stateListener != null) {
                int headsetState = this.state;
                boolean withMicrophone = this.mic == 1;
                VoiceAudioController channelPlayer = (VoiceAudioController) stateListener;
                Debugger.i("Audio", "headsetState: " + headsetState + ", " + withMicrophone);
                Configuration configuration = channelPlayer.configuration;
                if (configuration != null && configuration.headsetSoundProfile != null && configuration.headsetSoundProfile.headsetType != null && configuration.headsetSoundProfile.headsetType.use == 1 && headsetState == 0) {
                    ButtonHandler buttonHandler = channelPlayer.mediaButtonHandler.buttonHandler;
                    if (buttonHandler != null) {
                        // Return the button state machine to idle once the headset is unplugged
                        Debugger.i("WHP", AppUtils.newStringBuilder("reset in state ").append(buttonHandler.currentState.getName()).toString());
                        ButtonHandler.State currentState = buttonHandler.currentState;
                        ButtonHandler.IdleState idleState = buttonHandler.idleState;
                        if (currentState != idleState) {
                            buttonHandler.setState(idleState);
                        }
                        // A press still held at unplug is closed with a release event, so the
                        // listener does not stay in a pressed state.
                        if (buttonHandler.buttonDown) {
                            buttonHandler.buttonDown = false;
                            ((DispatcherHolder.ButtonListener) buttonHandler.listener).onButtonReleased();
                        }
                    }
                }
                // Runs on every plug change, not only on unplug.
                if (channelPlayer.isTwoPartyHeadset()) {
                    channelPlayer.requestAudioFocus(false);
                }
            }
        }
    }
}
