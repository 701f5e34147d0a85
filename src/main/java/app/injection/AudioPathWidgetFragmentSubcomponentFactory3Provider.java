/*
 * Supplies a new AppComponent.AudioPathWidgetFragmentSubcomponentFactory3 on every get() call,
 * passing the PttActivityInjector2 holder's component and createInjector fields, which are read
 * when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class AudioPathWidgetFragmentSubcomponentFactory3Provider implements Provider<Object> {

    public final AppComponent.PttActivityInjector2 holder;

    public AudioPathWidgetFragmentSubcomponentFactory3Provider(AppComponent.PttActivityInjector2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AudioPathWidgetFragmentSubcomponentFactory3(holder.component, holder.createInjector);
    }
}
