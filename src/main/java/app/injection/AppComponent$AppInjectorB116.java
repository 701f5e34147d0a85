/*
 * Builds a new AppComponent.AboutFragmentInjectorFactory7 on each get() call from the appComponent
 * and selfInjector fields of the AppInjector holder set at construction; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$AppInjectorB116 implements Provider<Object> {
  public final AppComponent.AppInjector holder;

  public AppComponent$AppInjectorB116(AppComponent.AppInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.AppInjector holder = this.holder;
    return new AppComponent.AboutFragmentInjectorFactory7(holder.appComponent, holder.selfInjector);
  }
}
