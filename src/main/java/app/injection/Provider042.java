/*
 * Creates a new ComposeChildFactory each time get() runs, passing the appComponent and component
 * of the ComposeFactory held in source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider042 implements Provider<Object> {
    public final AppComponent.ComposeFactory source;

    public Provider042(AppComponent.ComposeFactory composeFactory) {
        this.source = composeFactory;
    }

    @Override
    public final Object get() {
        return new AppComponent.ComposeChildFactory(this.source.appComponent, this.source.component);
    }
}
