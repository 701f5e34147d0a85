/*
 * Builds a new AppComponent.EmailSupportInjectorFactory10 on every get() call from the held
 * ActivityComponent2's component and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class EmailSupportInjectorFactory10Provider implements Provider<Object> {
    public final AppComponent.ActivityComponent2 source;

    @Override
    public Object get() {
        return new AppComponent.EmailSupportInjectorFactory10(source.component, source.self);
    }

    public EmailSupportInjectorFactory10Provider(AppComponent.ActivityComponent2 source) {
        this.source = source;
    }
}
