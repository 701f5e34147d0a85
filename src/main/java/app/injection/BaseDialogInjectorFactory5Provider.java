package app.injection;

import dc.a_2;

public final class BaseDialogInjectorFactory5Provider implements a_2<Object> {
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
