package app.injection;

import dc.a_2;

public final class Provider042 implements a_2<Object> {
    public final AppComponent.ComposeFactory source;

    public Provider042(AppComponent.ComposeFactory composeFactory) {
        this.source = composeFactory;
    }

    /**
     * Each call creates a new ComposeChildFactory; the two references are passed through
     * unchanged.
     */
    @Override
    public final Object get() {
        return new AppComponent.ComposeChildFactory(this.source.appComponent, this.source.component);
    }
}
