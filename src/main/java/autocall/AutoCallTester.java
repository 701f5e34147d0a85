/*
 * Drives repeated automated group calls as a timer-based state machine: each expiry of the single
 * AutomateTimer acts on the current state and enters the next one. The cycle runs INTER_CALL,
 * RECORD, PLAY, then RECORD again for each extra burst, until the call ends and INTER_CALL starts
 * over. enterState picks each state's timeout from config. changeState arms or cancels the timer
 * and posts the new state to every registered call listener. The owner must be a
 * CallManager.AutoCallOwnerImpl and the timer service an AlarmTimerManager, because both are cast
 * without checks.
 */
package autocall;

import app.call.CallInstance;
import app.call.CallManager;
import app.calltask.ReleaseFloorTask;
import app.calltask.RequestFloorTask;
import app.audio3.CallListenerAdapter;
import app.audio3.ListenerSet;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.core3.AlarmTimerManager;
import app.listener.CallManagerCallback;
import app.observers.ActionRunnable;

import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.AutoCallTesterConfig;

/**
 * A group call automation facility.
 *
 */
public final class AutoCallTester {
    public final TimerTypes timerService;
    public final AutoCallOwner owner;
    /**
     * Selects what AutomateTimer.expired does; it starts DISABLED with no timer armed, so nothing
     * runs until enterState or changeState is called with another state.
     */
    public AutoCallState currentState = AutoCallState.DISABLED; // the current state
    /**
     * Reset to 0 when a call starts and incremented on each PLAY expiry; compared with
     * config.burstsPerCall to decide when the call ends.
     */
    public int burstCount = 0;  // burst count within call
    /**
     * Pre-incremented before logging, so the first call logs COUNT=1.
     */
    public int callCount;
    /**
     * One timer object serves every state; each changeState re-arms or cancels this same instance.
     */
    public final AutomateTimer timer = new AutomateTimer(); // automation timer
    /**
     * Set when RECORD is entered, so the RECORD expiry can log how long the floor was held.
     */
    public long stateStartMillis;
    /**
     * Passed unchanged to startGroupCall; the default -1 is used as is unless it is set before the
     * cycle starts.
     */
    public int targetGroupId = -1;
    public final AutoCallTesterConfig config = new AutoCallTesterConfig();

    public AutoCallTester (TimerTypes timerService, AutoCallOwner owner) {
        this.timerService = timerService;
        this.owner = owner;
    }

    /**
     * States other than INTER_CALL, RECORD and PLAY, including DISABLED, get a timeout of 0;
     * config values are read on each entry, so edits apply from the next state change.
     */
    public final void enterState(AutoCallState newState) {
        int timeout = 0;
        switch (newState) {
        case INTER_CALL: timeout = config.interCallTimeout; break;
        case RECORD: timeout = config.recordTimeout; break;
        case PLAY: timeout = config.interBurstDelay; break;
        }
        changeState (newState, timeout);
    }

    public final void changeState (AutoCallState newState, int timeout) {
        DebugLog.debug6(4, "ACT", ": StateChange ", currentState, "->", newState, ", timeout=", timeout);
        currentState = newState;
        if (newState == AutoCallState.DISABLED)
            ((AlarmTimerManager) timerService).cancelTimer(timer);
        else
            ((AlarmTimerManager) timerService).setTimer(timer, timeout);
        AutoCallState state = currentState;
        CallManagerCallback callback = ((CallManager.AutoCallOwnerImpl) owner).callManager.serviceCallback;
        if (callback != null) {
            // snapshot the listeners under lock, then notify each one through the handler
            CallStateHandler stateHandler = (CallStateHandler) callback;
            ListenerSet<CallListenerAdapter> listeners = stateHandler.observers;
            CallListenerAdapter[] snapshot;
            // Copying under the lock lets the posting loop run without holding it while listeners
            // are added or removed elsewhere.
            synchronized (listeners) {
                snapshot = listeners.toList().toArray(new CallListenerAdapter[0]);
            }
            for (CallListenerAdapter listener : snapshot) {
                stateHandler.handler.post(new ActionRunnable(listener, state, 3));
            }
        }
    }

    public final class AutomateTimer extends TimerTypes.TimerTask2 {
        public AutomateTimer () {
            name = "AutomateTimer";
        }

        @Override
        public final void expired () {
            CallInstance cip = null;
            switch (currentState) {
            case DISABLED: DebugLog.debug1(2, "ACT", " AutoCallTester disabled"); break;
            case INTER_CALL: // start a new group call
                DebugLog.debug2(8, "ACT", " START CALL COUNT=", ++callCount);
                burstCount = 0;
                stateStartMillis = System.currentTimeMillis();
                enterState (AutoCallState.RECORD);
                int groupId = targetGroupId;
                CallManager callManager = ((CallManager.AutoCallOwnerImpl) owner).callManager;
                callManager.request = callManager.startGroupCall(groupId, false);
                // On a null request the tester stored in callManager.timeoutManager is set to
                // DISABLED, which cancels its timer.
                if (callManager.request == null) {
                    DebugLog.debug1(1, "CMI: Failed to originate ACT call to gid=", groupId);
                    AutoCallTester tester = callManager.timeoutManager;
                    DebugLog.debug1(8, "ACT", " Stop AutoCallTester");
                    tester.enterState(AutoCallState.DISABLED);
                }
                if ((cip = ((CallManager.AutoCallOwnerImpl) owner).callManager.call) != null)
                    cip.eventQueue.post(new RequestFloorTask(cip));
                break;
            case RECORD: // release the PTT
                DebugLog.debug1(8, "ACT", " RELEASE PTT: " + (System.currentTimeMillis() - stateStartMillis));
                if ((cip = ((CallManager.AutoCallOwnerImpl) owner).callManager.call) != null)
                    cip.eventQueue.post(new ReleaseFloorTask(cip));
                enterState (AutoCallState.PLAY);
                break;
            case PLAY: // new burst or end the call
                DebugLog.debug1(8, "ACT", " PRESS PTT");
                // Example with burstsPerCall 3: counts 1 and 2 lead back to RECORD, and the third
                // PLAY expiry ends the call, giving three floor requests per call; a value of 0 or
                // 1 ends the call after the first burst.
                if (++burstCount >= config.burstsPerCall) { // end of this call
                    DebugLog.debug1(8, "ACT", " END CALL: ");
                    if ((cip = ((CallManager.AutoCallOwnerImpl) owner).callManager.call) != null)
                        cip.scheduleEndCall(2);
                    enterState (AutoCallState.INTER_CALL);
                } else {
                    stateStartMillis = System.currentTimeMillis();
                    enterState(AutoCallState.RECORD);
                    if ((cip = ((CallManager.AutoCallOwnerImpl) owner).callManager.call) != null)
                        cip.eventQueue.post(new RequestFloorTask(cip));
                }
                break;
            default:
                break;
            }
        }
    }

    public interface AutoCallOwner {
    }
}
