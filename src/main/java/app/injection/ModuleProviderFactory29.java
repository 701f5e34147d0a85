/*
 * Supplies a new AppComponent.InjectorFactory29 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjectorSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory29 implements Provider<Object> {

  public final AppComponent.ActivityInjectorSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory29(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory29(final AppComponent.ActivityInjectorSubcomponent params) {
    this.params = params;
  }
}
