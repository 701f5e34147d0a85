/*
 * Turns location callbacks into events. Each callback wraps its data in a LocationManagerEvent and
 * passes it to dispatchEvent, with this listener as the coroutine scope. That scope runs on the
 * shared default dispatcher, so work launched from it runs off the main thread.
 */
package com.milalia.eptt.android.sdklisteners;

import com.milalia.eptt.android.sdklisteners.event.LocationManagerEvent;
import com.milalia.eptt.core.common.NamedLocationInfo;

import app.layout.AppUtils;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.Dispatchers;

import java.util.HashMap;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.MutableSharedFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.audio3.NamedLocationListener;

import app.util.CommonUtils;

public final class LocationManagerEventListener extends NamedLocationListener implements CoroutineScope {

    /**
     * Public flow of location events that collectors can subscribe to.
     */
    public final MutableSharedFlow<LocationManagerEvent> eventFlow = AppUtils.createSharedFlow(0, 7);

    @Override
    public void onLocationError(final int code, @Nullable final String errorMessage) {
        // errorMessage may be null and is passed on unchanged together with the code.
        final LocationManagerEvent.LocationErrorEvent event = new LocationManagerEvent.LocationErrorEvent(code, errorMessage);
        LocationManagerEventListenerDispatchEventKt.dispatchEvent(this, event);
    }

    @Override
    public void onLocations(@NotNull final HashMap<Integer, NamedLocationInfo> locations) {
        CommonUtils.checkNotNullParam(locations, "locations");
        final LocationManagerEvent.ResultsEvent event = new LocationManagerEvent.ResultsEvent(locations);
        LocationManagerEventListenerDispatchEventKt.dispatchEvent(this, event);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
