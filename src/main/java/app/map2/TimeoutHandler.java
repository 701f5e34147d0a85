/*
 * Forwards expiry from an AbstractEventBase watcher to an optional Listener; the field is read at
 * expiry time, so setting it to null silences later expiries.
 */
package app.map2;

import app.audio3.AbstractEventBase;

public final class TimeoutHandler {
    public    Listener listener;
    public final AbstractEventBase expiryWatcher;

    public TimeoutHandler() {
        this.expiryWatcher = new AbstractEventBase() {
            @Override
            public final void expired() {
                Listener current = TimeoutHandler.this.listener;
                if (current != null) {
                    current.onExpired();
                }

            }
        };
    }

    public interface Listener
    {
        void onExpired();
    }
}
