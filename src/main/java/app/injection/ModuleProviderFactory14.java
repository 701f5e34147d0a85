/*
 * Supplies a new AppComponent.InjectorFactory14 on each get call, built from the appComponent and
 * parentComponent read off the held DispatchingInjectorSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory14 implements Provider<Object> {

  public final AppComponent.DispatchingInjectorSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory14(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory14(final AppComponent.DispatchingInjectorSubcomponent params) {
    this.params = params;
  }
}
