/*
 * Supplies a new SharedFragmentViewModel on each get(), with no dependencies. The nested holder
 * exposes one shared factory, created when InstanceHolder is first accessed.
 */
package app.viewmodel;

import javax.inject.Provider;

public final class SharedFragmentViewModelFactory implements Provider {

    public static final class InstanceHolder {
        public static final SharedFragmentViewModelFactory INSTANCE = new SharedFragmentViewModelFactory();
    }

    @Override
    public final Object get() {
        return new SharedFragmentViewModel();
    }
}
