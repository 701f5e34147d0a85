package app.injection;

import dc.a_2;

public final class LegalNoticesFragmentAltInjectorFactoryProvider implements a_2<Object> {

    public final AppComponent.ComposeFactory holder;

    public LegalNoticesFragmentAltInjectorFactoryProvider(AppComponent.ComposeFactory holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.LegalNoticesFragmentAltInjectorFactory(holder.appComponent, holder.self);
    }
}
