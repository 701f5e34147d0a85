package app.audio3;

import app.audio2.ButtonHandler;
import app.core3.AlarmTimerManager;

import com.milalia.eptt.android.service.PttButtonStateMachine;

public final class DispatcherHolder {
    // The headset button's state machine; its listener is set in the constructor.
    public final ButtonHandler dispatcher = new ButtonHandler(null);
    public PttButtonStateMachine service = null;

    /**
     * The headset button's listener: a press and a release of the button are a PTT key press and
     * release. Nothing happens until a service is assigned.
     */
    public final class ButtonListener implements ButtonHandler.Listener {
        @Override
        public final void onButtonPressed() {
            PttButtonStateMachine pttButtonStateMachine = DispatcherHolder.this.service;
            if (pttButtonStateMachine != null) {
                pttButtonStateMachine.onPttKeyPressedDefault(false);
            }
        }

        @Override
        public final void onButtonReleased() {
            PttButtonStateMachine pttButtonStateMachine = DispatcherHolder.this.service;
            if (pttButtonStateMachine != null) {
                pttButtonStateMachine.onPttKeyReleased(false);
            }
        }
    }

    public DispatcherHolder(AlarmTimerManager alarmTimerManager) {
        this.dispatcher.listener = new ButtonListener();
        this.dispatcher.timerManager = alarmTimerManager;
    }
}
