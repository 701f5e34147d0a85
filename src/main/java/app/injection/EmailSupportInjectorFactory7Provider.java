/*
 * Every get() call yields a fresh AppComponent.EmailSupportInjectorFactory7, constructed from the
 * component and selfRef fields of the stored HostActivitySubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class EmailSupportInjectorFactory7Provider implements Provider<Object> {
    public final AppComponent.HostActivitySubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.EmailSupportInjectorFactory7(source.component, source.selfRef);
    }

    public EmailSupportInjectorFactory7Provider(AppComponent.HostActivitySubcomponent source) {
        this.source = source;
    }
}
