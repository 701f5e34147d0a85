/*
 * Each get() makes a new AppComponent.GroupMembersInjectorFactory7 from three fields of the
 * ApplicationInjector holder, outer, buildInjector and self, passed in that order; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ApplicationInjectorB93 implements Provider<Object> {
  public final AppComponent.ApplicationInjector holder;

  public AppComponent$ApplicationInjectorB93(AppComponent.ApplicationInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ApplicationInjector holder = this.holder;
    return new AppComponent.GroupMembersInjectorFactory7(holder.outer, holder.buildInjector, holder.self);
  }
}
