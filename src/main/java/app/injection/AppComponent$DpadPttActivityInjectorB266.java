/*
 * Supplies a fresh AppComponent.DpadRecentFragmentInjectorFactory7 per get() call, built from the
 * component and self fields of the DpadPttActivityInjector holder given to the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$DpadPttActivityInjectorB266 implements Provider<Object> {
  public final AppComponent.DpadPttActivityInjector holder;

  public AppComponent$DpadPttActivityInjectorB266(AppComponent.DpadPttActivityInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.DpadPttActivityInjector holder = this.holder;
    return new AppComponent.DpadRecentFragmentInjectorFactory7(holder.component, holder.self);
  }
}
