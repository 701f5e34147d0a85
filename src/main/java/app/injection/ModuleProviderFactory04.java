/*
 * Supplies a new AppComponent.InjectorFactory04 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjector3 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory04 implements Provider<Object> {

  public final AppComponent.ActivityInjector3 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory04(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory04(final AppComponent.ActivityInjector3 params) {
    this.params = params;
  }
}
