/*
 * Produces a fresh DialogChildFactory every time get() is called, wired to the appComponent and
 * component of the stored DialogSubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider152 implements Provider<Object> {
    public final AppComponent.DialogSubcomponent source;

    public Provider152(AppComponent.DialogSubcomponent dialogSubcomponent) {
        this.source = dialogSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.DialogChildFactory(this.source.appComponent, this.source.component);
    }
}
