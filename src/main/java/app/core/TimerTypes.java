/*
 * Contract for setting, cancelling and checking timers keyed by TimerTask2 instances, whose
 * subclasses implement expired and use name as their string form.
 */
package app.core;

public interface TimerTypes {

    void setTimer(TimerTask2 task, long delay);

    void cancelTimer(TimerTask2 task);

    boolean hasTimer(TimerTask2 task);

    interface TimerMarker {
        void timerExpired(TimerTask2 timer);
    }

    abstract class TimerTask2 {

        public String name = "Timer";

        public abstract void expired();

        @Override
        public String toString() {
            return name;
        }
    }
}
