/*
 * Supplies a new AppComponent.InjectorFactory31 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentInjectorRegistry at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory31 implements Provider<Object> {

  public final AppComponent.FragmentInjectorRegistry params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory31(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory31(final AppComponent.FragmentInjectorRegistry params) {
    this.params = params;
  }
}
