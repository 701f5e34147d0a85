/*
 * Supplies a new CallFragmentChildFactory on every get(), passing the CallFragmentSubcomponent's
 * appComponent, parentComponent and component in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider232 implements Provider<Object> {
    public final AppComponent.CallFragmentSubcomponent source;

    public Provider232(AppComponent.CallFragmentSubcomponent callFragmentSubcomponent) {
        this.source = callFragmentSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.CallFragmentChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
