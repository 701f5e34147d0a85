/*
 * Each get() creates a separate ESChatActivityChildFactory, passing along the appComponent and
 * component of the ESChatActivityInjector given to the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider472 implements Provider<Object> {
    public final AppComponent.ESChatActivityInjector source;

    public Provider472(AppComponent.ESChatActivityInjector eSChatActivityInjector) {
        this.source = eSChatActivityInjector;
    }

    @Override
    public final Object get() {
        return new AppComponent.ESChatActivityChildFactory(this.source.appComponent, this.source.component);
    }
}
