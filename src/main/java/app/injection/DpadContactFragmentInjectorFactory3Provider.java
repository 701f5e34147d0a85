/*
 * Every get() call makes a new AppComponent.DpadContactFragmentInjectorFactory3 from the component
 * and contactsInjector fields of the held PttActivityInjector; nothing is cached between calls.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadContactFragmentInjectorFactory3Provider implements Provider<Object> {
    public final AppComponent.PttActivityInjector source;

    @Override
    public Object get() {
        return new AppComponent.DpadContactFragmentInjectorFactory3(source.component, source.contactsInjector);
    }

    public DpadContactFragmentInjectorFactory3Provider(AppComponent.PttActivityInjector source) {
        this.source = source;
    }
}
