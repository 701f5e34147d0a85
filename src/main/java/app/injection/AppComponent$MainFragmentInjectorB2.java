/*
 * Every get() call creates a new AppComponent.CreateGroupFragmentInjectorFactory6 from the
 * component and self fields of the MainFragmentInjector holder fixed at construction; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$MainFragmentInjectorB2 implements Provider<Object> {
  public final AppComponent.MainFragmentInjector holder;

  public AppComponent$MainFragmentInjectorB2(AppComponent.MainFragmentInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.MainFragmentInjector holder = this.holder;
    return new AppComponent.CreateGroupFragmentInjectorFactory6(holder.component, holder.self);
  }
}
