/*
 * Supplies a new AppComponent.InjectorFactory62 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjectorMap at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory62 implements Provider<Object> {

  public final AppComponent.ActivityInjectorMap params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory62(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory62(final AppComponent.ActivityInjectorMap params) {
    this.params = params;
  }
}
