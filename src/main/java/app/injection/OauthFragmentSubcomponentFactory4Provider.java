/*
 * Every get() call creates a new AppComponent.OauthFragmentSubcomponentFactory4 from the
 * appComponent and self fields of the stored ActivityInjector; no instance is reused.
 */
package app.injection;

import javax.inject.Provider;

public final class OauthFragmentSubcomponentFactory4Provider implements Provider<Object> {
    public final AppComponent.ActivityInjector source;

    @Override
    public Object get() {
        return new AppComponent.OauthFragmentSubcomponentFactory4(source.appComponent, source.self);
    }

    public OauthFragmentSubcomponentFactory4Provider(AppComponent.ActivityInjector source) {
        this.source = source;
    }
}
