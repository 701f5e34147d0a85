/*
 * Supplies a new AppComponent.InjectorFactory61 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityHostInjector at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory61 implements Provider<Object> {

  public final AppComponent.ActivityHostInjector params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory61(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory61(final AppComponent.ActivityHostInjector params) {
    this.params = params;
  }
}
