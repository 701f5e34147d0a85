/*
 * Supplies a new AppComponent.InjectorFactory03 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjector at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory03 implements Provider<Object> {

  public final AppComponent.ActivityInjector params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory03(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory03(final AppComponent.ActivityInjector params) {
    this.params = params;
  }
}
