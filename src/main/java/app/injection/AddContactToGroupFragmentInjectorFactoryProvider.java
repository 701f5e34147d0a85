/*
 * Every get() call yields a new AppComponent.AddContactToGroupFragmentInjectorFactory, constructed
 * from the held AppInjectorComponent's appComponent and self fields; no instance is reused.
 */
package app.injection;

import javax.inject.Provider;

public final class AddContactToGroupFragmentInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent.AppInjectorComponent source;

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupFragmentInjectorFactory(source.appComponent, source.self);
    }

    public AddContactToGroupFragmentInjectorFactoryProvider(AppComponent.AppInjectorComponent source) {
        this.source = source;
    }
}
