package app.injection;

import dc.a_2;

public final class Provider312 implements a_2<Object> {
    public final AppComponent.TabFragmentSubcomponent2 source;

    public Provider312(AppComponent.TabFragmentSubcomponent2 tabFragmentSubcomponent2) {
        this.source = tabFragmentSubcomponent2;
    }

    /**
     * Passes appComponent, parentComponent, then component; every call returns a distinct factory
     * instance.
     */
    @Override
    public final Object get() {
        return new AppComponent.TabFragment2ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
