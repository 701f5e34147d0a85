/*
 * Every get() call creates a new AppComponent.TabFragmentInjectorFactory10 from the component and
 * self fields of the MainFragmentInjector holder fixed at construction; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$MainFragmentInjectorB476 implements Provider<Object> {
  public final AppComponent.MainFragmentInjector holder;

  public AppComponent$MainFragmentInjectorB476(AppComponent.MainFragmentInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.MainFragmentInjector holder = this.holder;
    return new AppComponent.TabFragmentInjectorFactory10(holder.component, holder.self);
  }
}
