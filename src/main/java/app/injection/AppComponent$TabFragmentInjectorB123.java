/*
 * Each get() makes a new AppComponent.MessagesListFragmentInjectorFactory8 from the
 * TabFragmentInjector8 holder's component, subcomponent and self fields, in that order; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$TabFragmentInjectorB123 implements Provider<Object> {
  public final AppComponent.TabFragmentInjector8 holder;

  public AppComponent$TabFragmentInjectorB123(AppComponent.TabFragmentInjector8 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentInjector8 holder = this.holder;
    return new AppComponent.MessagesListFragmentInjectorFactory8(holder.component, holder.subcomponent, holder.self);
  }
}
