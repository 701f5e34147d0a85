package app.core;

public interface TimerTypes {

    interface TimerMarker {
        void timerExpired(TimerTask2 timer);
    }

    abstract class TimerTask2 {

        /**
         * toString returns this, so set it to label the task.
         */
        public String name = "Timer";

        public abstract void expired();

        @Override
        public String toString() {
            return name;
        }
    }
}
