package app.injection;

import dc.a_2;

public final class Provider362 implements a_2<Object> {
    public final AppComponent.FragmentInjectorGraph source;

    public Provider362(AppComponent.FragmentInjectorGraph fragmentInjectorGraph) {
        this.source = fragmentInjectorGraph;
    }

    /**
     * A fresh FragmentInjectorGraphChildFactory is returned per call; the provider keeps only its
     * source.
     */
    @Override
    public final Object get() {
        return new AppComponent.FragmentInjectorGraphChildFactory(this.source.appComponent, this.source.component);
    }
}
