/*
 * Supplies a new AppComponent.InjectorFactory12 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjector4 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory12 implements Provider<Object> {

  public final AppComponent.ActivityInjector4 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory12(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory12(final AppComponent.ActivityInjector4 params) {
    this.params = params;
  }
}
