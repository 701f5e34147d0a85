/*
 * Returns a newly built ListManagerEventListener every time get is called.
 */
package zennonor;

import javax.inject.Provider;

import com.milalia.eptt.android.sdklisteners.ListManagerEventListener;

/**
 * Factory provider for a {@link ListManagerEventListener}
 */
public final class ListManagerEventListenerFactory implements Provider<ListManagerEventListener> {
    public static final class InstanceHolder {
        /**
         * Lazily created singleton, built when InstanceHolder is first accessed under the JVM's
         * class initialization guarantees.
         */
        public static final ListManagerEventListenerFactory instance = new ListManagerEventListenerFactory();
    }

    @Override
    public ListManagerEventListener get() { return new ListManagerEventListener(); }
}
