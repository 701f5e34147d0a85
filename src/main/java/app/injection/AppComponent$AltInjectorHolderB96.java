/*
 * Builds a new AppComponent.ViewImageFragmentAltInjectorFactory2 on each get() call from the app
 * and self fields of the AltInjectorHolder set at construction; no instance is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$AltInjectorHolderB96 implements Provider<Object> {
  public final AppComponent.AltInjectorHolder holder;

  public AppComponent$AltInjectorHolderB96(AppComponent.AltInjectorHolder holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.AltInjectorHolder holder = this.holder;
    return new AppComponent.ViewImageFragmentAltInjectorFactory2(holder.app, holder.self);
  }
}
