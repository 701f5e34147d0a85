/*
 * Returns a newly built AppComponent.AddContactToGroupSubcomponentFactory2 on each get() call,
 * using the component and self fields of the stored ActivityInjectorImpl2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class AddContactToGroupSubcomponentFactory2Provider implements Provider<Object> {
    public final AppComponent.ActivityInjectorImpl2 source;

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupSubcomponentFactory2(source.component, source.self);
    }

    public AddContactToGroupSubcomponentFactory2Provider(AppComponent.ActivityInjectorImpl2 source) {
        this.source = source;
    }
}
