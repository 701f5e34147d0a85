/*
 * Each get() call returns a new AppComponent.OauthInjectorFactory8 made from the component and
 * dispatchingInjector fields of the ActivitySubcomponent2 holder, which is fixed when the provider
 * is constructed.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivitySubcomponentB226 implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent2 holder;

  public AppComponent$ActivitySubcomponentB226(AppComponent.ActivitySubcomponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivitySubcomponent2 holder = this.holder;
    return new AppComponent.OauthInjectorFactory8(holder.component, holder.dispatchingInjector);
  }
}
