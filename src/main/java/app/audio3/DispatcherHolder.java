package app.audio3;

import app.audio2.Dispatcher;
import app.core3.AlarmTimerManager;

import com.milalia.eptt.android.service.PttButtonStateMachine;

public final class DispatcherHolder {
    public final Dispatcher dispatcher = new Dispatcher();
    public PttButtonStateMachine service = null;

    /**
     * When dispatch stops, reports the PTT key as released with false. The service is read at each
     * stop, so nothing happens until one is assigned.
     */
    public final class StopListener implements Dispatcher.DispatchListener {
        @Override
        public final void onStop() {
            PttButtonStateMachine pttButtonStateMachine = DispatcherHolder.this.service;
            if (pttButtonStateMachine != null) {
                pttButtonStateMachine.onPttKeyReleased(false);
            }
        }
    }

    public DispatcherHolder(AlarmTimerManager alarmTimerManager) {
        this.dispatcher.listener = new StopListener();
        this.dispatcher.timerManager = alarmTimerManager;
    }
}
