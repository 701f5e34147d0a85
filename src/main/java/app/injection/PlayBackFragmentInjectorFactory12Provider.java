package app.injection;

import dc.a_2;

public final class PlayBackFragmentInjectorFactory12Provider implements a_2<Object> {

    public final AppComponent.FragmentInjectorComponent holder;

    public PlayBackFragmentInjectorFactory12Provider(AppComponent.FragmentInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PlayBackFragmentInjectorFactory12(holder.component, holder.selfInjector);
    }
}
