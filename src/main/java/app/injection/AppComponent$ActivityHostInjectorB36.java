/*
 * Returns a newly built AppComponent.DpadPttButtonSettingInjectorFactory3 on each get() call,
 * wired with the appComponent and self fields of the ActivityHostInjector holder fixed at
 * construction; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityHostInjectorB36 implements Provider<Object> {
  public final AppComponent.ActivityHostInjector holder;

  public AppComponent$ActivityHostInjectorB36(AppComponent.ActivityHostInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityHostInjector holder = this.holder;
    return new AppComponent.DpadPttButtonSettingInjectorFactory3(holder.appComponent, holder.self);
  }
}
