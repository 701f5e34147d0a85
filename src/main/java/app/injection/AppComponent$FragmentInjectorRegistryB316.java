/*
 * Creates a new AppComponent.AddContactToGroupInjectorFactory11 whenever get() is called, passing
 * the appComponent and self fields of the FragmentInjectorRegistry holder captured at
 * construction; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentInjectorRegistryB316 implements Provider<Object> {
  public final AppComponent.FragmentInjectorRegistry holder;

  public AppComponent$FragmentInjectorRegistryB316(AppComponent.FragmentInjectorRegistry holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorRegistry holder = this.holder;
    return new AppComponent.AddContactToGroupInjectorFactory11(holder.appComponent, holder.self);
  }
}
