/*
 * Supplies a new AppComponent.InjectorFactory41 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentInjectorComponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory41 implements Provider<Object> {

  public final AppComponent.FragmentInjectorComponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory41(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory41(final AppComponent.FragmentInjectorComponent params) {
    this.params = params;
  }
}
