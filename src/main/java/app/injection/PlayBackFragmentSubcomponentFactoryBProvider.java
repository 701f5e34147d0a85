package app.injection;

import dc.a_2;

public final class PlayBackFragmentSubcomponentFactoryBProvider implements a_2<Object> {

    public final AppComponent.MainSubcomponent holder;

    public PlayBackFragmentSubcomponentFactoryBProvider(AppComponent.MainSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PlayBackFragmentSubcomponentFactoryB(holder.component, holder.self);
    }
}
