package app.dispatch;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.Dispatchers;
import app.loader.DispatcherLoader;

public final class DefaultDispatcherProvider implements DispatcherProvider {
    @Override
    @NonNull
    public CoroutineDispatcher defaultDispatcher() {
        // reads Dispatchers so that it is initialised first
        CoroutineDispatcher preloaded = Dispatchers.getMain();
        // The default dispatcher comes from DispatcherLoader, not Dispatchers; the read above
        // only forces the holder's setup.
        return DispatcherLoader.dispatcher;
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
        return Dispatchers.getMain();
    }
}
