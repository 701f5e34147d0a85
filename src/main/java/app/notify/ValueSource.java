/*
 * Declares deliver, which pushes a value, and query, which takes a ContinuationCallback and
 * returns an Object.
 */
package app.notify;

import util.coroutines.ContinuationCallback;

public interface ValueSource {
    void deliver(Object value);
    Object query(ContinuationCallback callback);
}
