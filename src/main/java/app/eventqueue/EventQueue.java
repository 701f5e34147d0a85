package app.eventqueue;

import app.client.ClientCore;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.core3.AlarmTimerManager;
import app.crypto.CryptoException;

import java.util.Vector;

// A thread based event queue. Events may be posted from any thread and
// are processed one at a time, in order, on the thread running the queue.

public final class EventQueue
        implements Runnable {
    // The listener...
    public QueueListener listener = null;

    // The event queue
    public final Vector<QueuedEvent> events = new Vector<>();

    // The state of the EQT
    public int state = Ready;

    /**
     * Only Processing keeps run() looping. Died is final and makes post drop events.
     */
    private static final int Ready = 1;
    private static final int Processing = 2;
    private static final int Died = 3;

    // When set, posted events are processed at once on the posting thread
    public boolean shutdown;

    public final TimerTypes clockMgr;

    public interface QueueListener {
        // This is the listener we give to the owner of the EQ.
    }

    public EventQueue(TimerTypes clockMgr) {
        ClockListener clockListener = new ClockListener();
        this.clockMgr = clockMgr;
        ((AlarmTimerManager)clockMgr).observer = clockListener;
        this.shutdown = false;
    }

    // Queue a new event into the event queue
    public void post(final QueuedEvent event) {
        // While shut down, the event runs on the posting thread. It skips the queue, postTime and
        // all timing checks.
        if (shutdown) {
            event.process();
        } else {
            // Once the processing thread has died, posted events are only logged and then lost.
            if (state == Died) {
                DebugLog.debug0(1, "EQ: EventQueue died");
            } else {
                // Synchronize the post with the event processor thread
                synchronized (events) {
                    // Stamped under the lock so run() can measure the time spent waiting. For
                    // example, posted at 5000 ms and taken at 6200 ms gives 1200 ms, which is over
                    // the 1000 ms limit and is reported.
                    event.postTime = System.currentTimeMillis();
                    events.addElement(event);
                    events.notifyAll();
                }
                // Read without the lock from the posting thread. A warning is logged when the
                // running event has taken over one second so far.
                if (currentEvent != null) {
                    long discrepancy = System.currentTimeMillis() - processStartTime;
                    if (discrepancy > 1000) {
                        DebugLog.debug4(1, "EQ: current event ", currentEvent, " has been processing for ", discrepancy, "ms");
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        DebugLog.debug0(8, "EQ: start");
        // We started, so set the state
        state = Processing;
        QueuedEvent event = null;
        try {
            // While we are still alive...
            while (state == Processing) {
                // Loop - process events as they show up
                synchronized (events) {
                    // Rechecked after each wake-up. An interrupt sets Died, which ends this loop
                    // and the outer one.
                    while (events.isEmpty() && state == Processing) {
                        // Pause this thread until something's in the queue
                        try {
                            events.wait();
                        } catch (InterruptedException e) {
                            DebugLog.debug1(1, "EQ: ", e.toString());
                            state = Died;
                        }
                    }
                }

                // Each event is removed under the lock but processed outside it, so posts are not
                // blocked while an event runs.
                while (!events.isEmpty()) {
                    synchronized (events) {
                        event = events.firstElement();
                        events.removeElement(event);
                    }
                    // We don't synchronize on events here,
                    // so, more events might be added to the queue.
                    final QueuedEvent ev = event;
                    long discrepancy = System.currentTimeMillis() - ev.postTime;
                    if (discrepancy > 1000) {
                        DebugLog.debug3(1, "EQ: took ", discrepancy, " ms to call process on event ", ev);
                        ((ClientCore.EventQueueListener) listener).reportProcessingTime(discrepancy);
                    }
                    processStartTime = System.currentTimeMillis();
                    // Set before process() for the stall check in post. If process() throws, it
                    // stays set, because the queue dies.
                    currentEvent = event;
                    event.process();
                    currentEvent = null;
                    discrepancy = System.currentTimeMillis() - processStartTime;
                    if (discrepancy > 1000) {
                        DebugLog.debug3(1, "EQ: took ", discrepancy, " ms to process event ", ev);
                    }
                }
            }
        } catch (CryptoException e) {
            // Any exception escaping an event ends the queue for good. A CryptoException is
            // reported with code 1 and anything else with code 0.
            String extra = (event != null)?event.toString():"";
            DebugLog.debug3(1, "EQ: run KIE: ", e.toString(), " for ", extra);
            e.printStackTrace();
            state = Died;
            ((ClientCore.EventQueueListener) listener).reportQueueError(1, e.toString());
        } catch (Exception e) {
            String extra = (event != null)?event.toString():"";
            DebugLog.debug3(1, "EQ: run E: ", e.toString(), " for ", extra);
            DebugLog.exception(e);
            state = Died;
            ((ClientCore.EventQueueListener) listener).reportQueueError(0, e.toString());
        }
        DebugLog.debug0(8, "EQ: Exiting");
    }

    public abstract static class QueuedEvent {
        // A queued event, with the time it was posted.

        public long postTime;

        public abstract void process();
    }

    public static final class TimeoutEvent extends QueuedEvent {
        // Timeout event, so fire the timeout

        public TimerTypes.TimerTask2 timeout;

        public TimeoutEvent(TimerTypes.TimerTask2 timeout) {
            this.timeout = timeout;
        }

        @Override
        public void process() {
            timeout.expired();
        }
    }

    // Installed as the clock manager's timer marker
    public final class ClockListener implements TimerTypes.TimerMarker {
        @Override
        public void timerExpired(TimerTypes.TimerTask2 timer) {
            post(new TimeoutEvent(timer));
        }
    }

    public long processStartTime;

    public QueuedEvent currentEvent = null;
}
