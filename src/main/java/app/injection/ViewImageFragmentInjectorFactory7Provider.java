/*
 * Builds a new AppComponent.ViewImageFragmentInjectorFactory7 on each get() call from the
 * component and selfInjector fields of the held FragmentInjectorComponent; nothing is cached
 * between calls.
 */
package app.injection;

import javax.inject.Provider;

public final class ViewImageFragmentInjectorFactory7Provider implements Provider<Object> {
    public final AppComponent.FragmentInjectorComponent source;

    @Override
    public Object get() {
        return new AppComponent.ViewImageFragmentInjectorFactory7(source.component, source.selfInjector);
    }

    public ViewImageFragmentInjectorFactory7Provider(AppComponent.FragmentInjectorComponent source) {
        this.source = source;
    }
}
