/*
 * get() creates a new AppComponent.ViewImageFragmentInjectorFactory8 for every call, constructed
 * from the stored FragmentInjectorFactory's component and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ViewImageFragmentInjectorFactory8Provider implements Provider<Object> {
    public final AppComponent.FragmentInjectorFactory source;

    @Override
    public Object get() {
        return new AppComponent.ViewImageFragmentInjectorFactory8(source.component, source.self);
    }

    public ViewImageFragmentInjectorFactory8Provider(AppComponent.FragmentInjectorFactory source) {
        this.source = source;
    }
}
