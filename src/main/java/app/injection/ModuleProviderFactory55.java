/*
 * Supplies a new AppComponent.InjectorFactory55 on each get call, built from the appComponent and
 * parentComponent read off the held AppInjectorComponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory55 implements Provider<Object> {

  public final AppComponent.AppInjectorComponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory55(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory55(final AppComponent.AppInjectorComponent params) {
    this.params = params;
  }
}
