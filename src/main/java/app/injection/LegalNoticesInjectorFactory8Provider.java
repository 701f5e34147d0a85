/*
 * Supplies a new AppComponent.LegalNoticesInjectorFactory8 on every get() call, passing the
 * ActivityHostInjector holder's appComponent and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class LegalNoticesInjectorFactory8Provider implements Provider<Object> {

    public final AppComponent.ActivityHostInjector holder;

    public LegalNoticesInjectorFactory8Provider(AppComponent.ActivityHostInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.LegalNoticesInjectorFactory8(holder.appComponent, holder.self);
    }
}
