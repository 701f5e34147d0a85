/*
 * Supplies a new AppComponent.PttButtonSettingInjectorFactory5 per get() call, built from the
 * component and self fields of the ActivityInjectorMap holder given to the constructor; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorMapB56 implements Provider<Object> {
  public final AppComponent.ActivityInjectorMap holder;

  public AppComponent$ActivityInjectorMapB56(AppComponent.ActivityInjectorMap holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorMap holder = this.holder;
    return new AppComponent.PttButtonSettingInjectorFactory5(holder.component, holder.self);
  }
}
