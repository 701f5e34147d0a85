package app.injection;

import dc.a_2;

public final class DpadContactFragmentInjectorFactory8Provider implements a_2<Object> {

    public final AppComponent.FragmentInjectorComponent2 holder;

    public DpadContactFragmentInjectorFactory8Provider(AppComponent.FragmentInjectorComponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadContactFragmentInjectorFactory8(holder.appComponent, holder.self);
    }
}
