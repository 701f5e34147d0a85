/*
 * Supplies a new AppComponent.InjectorFactory43 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjector2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory43 implements Provider<Object> {

  public final AppComponent.ActivityInjector2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory43(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory43(final AppComponent.ActivityInjector2 params) {
    this.params = params;
  }
}
