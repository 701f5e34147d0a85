/*
 * Provides a new LocationManagerEventListener on every get call.
 */
package zennonor;

import javax.inject.Provider;

import com.milalia.eptt.android.sdklisteners.LocationManagerEventListener;

/**
 * Factory provider for a {@link LocationManagerEventListener}
 */
public final class SdkListenerFactory implements Provider<LocationManagerEventListener> {
    public static final class InstanceHolder {
        /**
         * Created lazily when InstanceHolder is first referenced, which class initialization makes
         * thread-safe.
         */
        public static final SdkListenerFactory instance = new SdkListenerFactory();
    }

    @Override
    public LocationManagerEventListener get() { return new LocationManagerEventListener(); }

}
