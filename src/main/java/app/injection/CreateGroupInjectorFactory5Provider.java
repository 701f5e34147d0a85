/*
 * get() builds a fresh AppComponent.CreateGroupInjectorFactory5 on each call from the held
 * ListenerSubcomponent's component and selfRef fields.
 */
package app.injection;

import javax.inject.Provider;

public final class CreateGroupInjectorFactory5Provider implements Provider<Object> {
    public final AppComponent.ListenerSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.CreateGroupInjectorFactory5(source.component, source.selfRef);
    }

    public CreateGroupInjectorFactory5Provider(AppComponent.ListenerSubcomponent source) {
        this.source = source;
    }
}
