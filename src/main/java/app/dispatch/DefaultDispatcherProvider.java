/*
 * DispatcherProvider that returns the shared kotlinx.coroutines Default, IO and Main dispatchers,
 * fetching each from Dispatchers on every call instead of storing it.
 */
package app.dispatch;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.Dispatchers;

public final class DefaultDispatcherProvider implements DispatcherProvider {
    @Override
    @NonNull
    public CoroutineDispatcher defaultDispatcher() {
        return Dispatchers.getDefault();
    }

    @Override
    @NonNull
    public CoroutineDispatcher ioDispatcher() {
        // IO and main come straight from Dispatchers.
        return Dispatchers.getIO();
    }

    @Override
    @NonNull
    public CoroutineDispatcher mainDispatcher() {
        // Main needs a main dispatcher implementation on the classpath, which on Android is
        // kotlinx-coroutines-android; without one, using it fails.
        return Dispatchers.getMain();
    }
}
