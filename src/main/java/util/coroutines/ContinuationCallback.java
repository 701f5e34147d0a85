/*
 * Contract for a resumable callback: supplies its coroutine context and receives results.
 */
package util.coroutines;

import kotlin.coroutines.CoroutineContext;

public interface ContinuationCallback<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
