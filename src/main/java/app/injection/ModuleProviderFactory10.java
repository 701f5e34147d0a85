/*
 * Supplies a new AppComponent.InjectorFactory10 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjector4 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory10 implements Provider<Object> {

  public final AppComponent.ActivityInjector4 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory10(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory10(final AppComponent.ActivityInjector4 params) {
    this.params = params;
  }
}
