/*
 * Each get() makes a new AppComponent.ActivationFragmentAltInjectorFactory2 from the appComponent
 * and self fields of the ComposeFactory holder captured by the constructor; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ComposeFactoryB216 implements Provider<Object> {
  public final AppComponent.ComposeFactory holder;

  public AppComponent$ComposeFactoryB216(AppComponent.ComposeFactory holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ComposeFactory holder = this.holder;
    return new AppComponent.ActivationFragmentAltInjectorFactory2(holder.appComponent, holder.self);
  }
}
