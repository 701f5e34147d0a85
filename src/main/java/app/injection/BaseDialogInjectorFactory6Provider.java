/*
 * Creates a fresh AppComponent.BaseDialogInjectorFactory6 on every get() call, passing the stored
 * TabFragmentSubcomponent7's component, parent and tabInjector fields in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogInjectorFactory6Provider implements Provider<Object> {
    public final AppComponent.TabFragmentSubcomponent7 source;

    @Override
    public Object get() {
        return new AppComponent.BaseDialogInjectorFactory6(source.component, source.parent, source.tabInjector);
    }

    public BaseDialogInjectorFactory6Provider(AppComponent.TabFragmentSubcomponent7 source) {
        this.source = source;
    }
}
