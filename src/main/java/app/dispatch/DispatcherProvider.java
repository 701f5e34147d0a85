package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Supplies the coroutine dispatchers for IO, main-thread and default work, so callers need not
 * name Dispatchers directly.
 */
public interface DispatcherProvider {
    CoroutineDispatcher ioDispatcher();
    CoroutineDispatcher mainDispatcher();
    CoroutineDispatcher defaultDispatcher();
}
