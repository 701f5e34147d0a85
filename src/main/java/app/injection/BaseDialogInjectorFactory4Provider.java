/*
 * Supplies a new AppComponent.BaseDialogInjectorFactory4 on each get(), passing the
 * TabSubcomponent3 holder's component, parentSubcomponent and self fields in that order, read at
 * call time.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogInjectorFactory4Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabSubcomponent3 holder;

    public BaseDialogInjectorFactory4Provider(AppComponent.TabSubcomponent3 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.BaseDialogInjectorFactory4(
                holder.component, holder.parentSubcomponent, holder.self);
    }
}
