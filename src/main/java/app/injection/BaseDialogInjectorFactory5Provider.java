/*
 * Supplies a new AppComponent.BaseDialogInjectorFactory5 on each get(), passing the
 * ListFragmentSubcomponent2 holder's component, app and self fields in that order, read when get()
 * runs.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogInjectorFactory5Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.ListFragmentSubcomponent2 holder;

    public BaseDialogInjectorFactory5Provider(AppComponent.ListFragmentSubcomponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.BaseDialogInjectorFactory5(
                holder.component, holder.app, holder.self);
    }
}
