/*
 * Builds a separate AppComponent.PttButtonSettingFragmentBuilder on each get() call, reading the
 * component and self fields of the PttActivityInjector holder set by the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$PttActivityInjectorB456 implements Provider<Object> {
  public final AppComponent.PttActivityInjector holder;

  public AppComponent$PttActivityInjectorB456(AppComponent.PttActivityInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.PttActivityInjector holder = this.holder;
    return new AppComponent.PttButtonSettingFragmentBuilder(holder.component, holder.self);
  }
}
