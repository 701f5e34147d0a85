/*
 * Supplies a fresh AppComponent.AboutInjectorFactory8 on each get(), passing the holder's
 * component and self fields as they stand at that call.
 */
package app.injection;

import javax.inject.Provider;

public final class AboutInjectorFactory8Provider implements Provider<Object> {

    public final AppComponent.ActivityInjector2 holder;

    public AboutInjectorFactory8Provider(AppComponent.ActivityInjector2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AboutInjectorFactory8(holder.component, holder.self);
    }
}
