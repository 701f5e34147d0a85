package app.audio2;

import android.view.KeyEvent;

import com.milalia.eptt.jcommon.Debugger;

import app.core3.AlarmTimerManager;

/**
 * State machine of the headset media button used as PTT: the button held down is a PTT press,
 * letting it go the release. MediaButtonController hands it the session's key events;
 * HeadsetReceiver puts it back to idle (and reports a held press as released) on unplug.
 */
public final class ButtonHandler {

    /** Told when the button goes down and when it comes up. */
    public interface Listener {
        void onButtonPressed();

        void onButtonReleased();
    }

    public abstract class State {
        public abstract String getName();

        /** Returns whether the key event was used. */
        public abstract boolean onKey(boolean down);
    }

    /** Button up: a down press starts PTT. */
    public final class IdleState extends State {
        @Override
        public String getName() {
            return "Idle";
        }

        @Override
        public boolean onKey(boolean down) {
            if (!down) {
                return false;
            }
            buttonDown = true;
            setState(pressedState);
            if (listener != null) {
                listener.onButtonPressed();
            }
            return true;
        }
    }

    /** Button held: the release ends PTT; repeats of the down event are swallowed. */
    public final class PressedState extends State {
        @Override
        public String getName() {
            return "Pressed";
        }

        @Override
        public boolean onKey(boolean down) {
            if (down) {
                return true;
            }
            buttonDown = false;
            setState(idleState);
            if (listener != null) {
                listener.onButtonReleased();
            }
            return true;
        }
    }

    public final IdleState idleState = new IdleState();
    public final PressedState pressedState = new PressedState();
    public State currentState = idleState;
    public boolean buttonDown = false;
    public Listener listener;
    /** The alarm timers, handed on by DispatcherHolder. */
    public AlarmTimerManager timerManager;

    public ButtonHandler(Listener listener) {
        this.listener = listener;
    }

    public final void setState(State state) {
        Debugger.i("WHP", "state " + currentState.getName() + " -> " + state.getName());
        currentState = state;
    }

    /** Only the headset hook and play/pause keys are used; others go back to the session. */
    public final boolean handleKeyEvent(KeyEvent keyEvent) {
        int code = keyEvent.getKeyCode();
        if (code != KeyEvent.KEYCODE_HEADSETHOOK && code != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return false;
        }
        int action = keyEvent.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            return false;
        }
        return currentState.onKey(action == KeyEvent.ACTION_DOWN);
    }
}
