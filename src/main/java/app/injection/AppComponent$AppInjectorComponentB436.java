/*
 * Returns a fresh AppComponent.DpadPttButtonSettingFragmentInjectorFactory13 per get() call,
 * constructed with the appComponent and self fields of the AppInjectorComponent holder fixed by
 * the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$AppInjectorComponentB436 implements Provider<Object> {
  public final AppComponent.AppInjectorComponent holder;

  public AppComponent$AppInjectorComponentB436(AppComponent.AppInjectorComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.AppInjectorComponent holder = this.holder;
    return new AppComponent.DpadPttButtonSettingFragmentInjectorFactory13(holder.appComponent, holder.self);
  }
}
