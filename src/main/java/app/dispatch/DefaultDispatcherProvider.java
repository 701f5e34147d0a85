package app.dispatch;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineDispatcher;

import app.common.util.DispatcherHolder;
import app.loader.DispatcherLoader;

public final class DefaultDispatcherProvider implements DispatcherProvider {
    @Override
    @NonNull
    public CoroutineDispatcher defaultDispatcher() {
        // reads DispatcherHolder so that it is initialised first
        CoroutineDispatcher preloaded = DispatcherHolder.main;
        // The default dispatcher comes from DispatcherLoader, not DispatcherHolder; the read above
        // only forces the holder's setup.
        return DispatcherLoader.dispatcher;
    }

    @Override
    @NonNull
    public CoroutineDispatcher ioDispatcher() {
        // IO and main come straight from DispatcherHolder.
        return DispatcherHolder.io;
    }

    @Override
    @NonNull
    public CoroutineDispatcher mainDispatcher() {
        return DispatcherHolder.main;
    }
}
