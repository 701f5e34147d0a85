/*
 * Each get() builds a separate AppComponent.DpadPlayBackFragmentInjectorFactory from the component
 * and self fields of the ActivityInjector2 holder passed to the constructor; no instance is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorB386 implements Provider<Object> {
  public final AppComponent.ActivityInjector2 holder;

  public AppComponent$ActivityInjectorB386(AppComponent.ActivityInjector2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector2 holder = this.holder;
    return new AppComponent.DpadPlayBackFragmentInjectorFactory(holder.component, holder.self);
  }
}
