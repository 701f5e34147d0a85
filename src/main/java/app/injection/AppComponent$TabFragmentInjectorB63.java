/*
 * Each get() makes a new AppComponent.InCallScreenFragmentInjectorFactory5 from the
 * TabFragmentInjector holder's component, parent and selfSubcomponent fields, in that order;
 * nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$TabFragmentInjectorB63 implements Provider<Object> {
  public final AppComponent.TabFragmentInjector holder;

  public AppComponent$TabFragmentInjectorB63(AppComponent.TabFragmentInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentInjector holder = this.holder;
    return new AppComponent.InCallScreenFragmentInjectorFactory5(holder.component, holder.parent, holder.selfSubcomponent);
  }
}
