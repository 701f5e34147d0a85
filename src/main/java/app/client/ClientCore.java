package app.client;

import app.eventqueue.EventQueue;

/**
 * What the core client hears from its event queue: slow events and the queue's death.
 */
public interface ClientCore {

    interface EventQueueListener extends EventQueue.QueueListener {

        void reportProcessingTime(long millis);

        void reportQueueError(int code, String detail);
    }
}
