/*
 * Supplies a new AppComponent.MessageComposeBuilderB on every get() call, passing the
 * ActivityInjector holder's appComponent and self fields, read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class MessageComposeBuilderBProvider implements Provider<Object> {

    public final AppComponent.ActivityInjector holder;

    public MessageComposeBuilderBProvider(AppComponent.ActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MessageComposeBuilderB(holder.appComponent, holder.self);
    }
}
