package app.injection;

import dc.a_2;

public final class DpadContactFragmentSubcomponentFactoryProvider implements a_2<Object> {

    public final AppComponent.ActivitySubcomponent2 holder;

    public DpadContactFragmentSubcomponentFactoryProvider(AppComponent.ActivitySubcomponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadContactFragmentSubcomponentFactory(holder.component, holder.dispatchingInjector);
    }
}
