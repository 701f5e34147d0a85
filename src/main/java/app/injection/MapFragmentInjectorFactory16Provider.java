package app.injection;

import dc.a_2;

public final class MapFragmentInjectorFactory16Provider implements a_2<Object> {

    public final AppComponent.FragmentInjectorGraph holder;

    public MapFragmentInjectorFactory16Provider(AppComponent.FragmentInjectorGraph holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MapFragmentInjectorFactory16(holder.component, holder.app);
    }
}
