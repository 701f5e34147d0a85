package app.injection;

import dc.a_2;

public final class DpadInCallScreenFragmentBuilderProvider implements a_2<Object> {

    public final AppComponent.PttActivityInjector holder;

    public DpadInCallScreenFragmentBuilderProvider(AppComponent.PttActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadInCallScreenFragmentBuilder(holder.component, holder.app);
    }
}
