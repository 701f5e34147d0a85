/*
 * Every get() call builds a new AppComponent.BaseDialogInjectorFactory7 from the component,
 * subcomponent and self fields of the held TabFragmentInjector9, read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogInjectorFactory7Provider implements Provider<Object> {
    public final AppComponent.TabFragmentInjector9 source;

    @Override
    public Object get() {
        return new AppComponent.BaseDialogInjectorFactory7(source.component, source.subcomponent, source.self);
    }

    public BaseDialogInjectorFactory7Provider(AppComponent.TabFragmentInjector9 source) {
        this.source = source;
    }
}
