/*
 * Supplies a fresh AppComponent.DpadEmailSupportInjectorFactory4 per get() call, built from the
 * component and self fields of the DpadPttActivityInjector holder given to the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$DpadPttActivityInjectorB246 implements Provider<Object> {
  public final AppComponent.DpadPttActivityInjector holder;

  public AppComponent$DpadPttActivityInjectorB246(AppComponent.DpadPttActivityInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.DpadPttActivityInjector holder = this.holder;
    return new AppComponent.DpadEmailSupportInjectorFactory4(holder.component, holder.self);
  }
}
