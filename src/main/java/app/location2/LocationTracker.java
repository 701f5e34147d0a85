/*
 * Periodic timer that, while running, calls listener on each expiry and then sets itself again
 * with the current interval. Only the first start sets the timer; later calls just change the
 * interval used from the next expiry on.
 */
package app.location2;

import app.core.DebugLog;
import app.core.TimerTypes;

/**
 * Location tracking (feature key FK_LOC_TRACKING_ENABLED): while started, tells listener every
 * interval that the own location is due to be reported.
 */
public final class LocationTracker {
    public final TimerTypes scheduler;
    public final TrackTimer timer = new TrackTimer();
    public Listener listener;
    public long interval;
    public boolean running;

    public LocationTracker(TimerTypes scheduler) {
        this.scheduler = scheduler;
    }

    public final void start(long interval) {
        this.interval = interval;
        // A second start while running does not set the timer again.
        if (!running) {
            running = true;
            DebugLog.debug1(8, "LT: start, interval=", interval);
            scheduler.setTimer(timer, interval);
        }
    }

    public interface Listener {
        void onReportDue();
    }

    public final class TrackTimer extends TimerTypes.TimerTask2 {
        public TrackTimer() {
            this.name = "LocationTracker";
        }

        @Override
        public void expired() {
            // Once running is false, the timer is not set again and the reports stop.
            if (!running) {
                return;
            }
            // A null listener skips the report, but the timer is still set again.
            if (listener != null) {
                listener.onReportDue();
            }
            scheduler.setTimer(this, interval);
        }
    }
}
