/*
 * Supplies a new AppComponent.InjectorFactory37 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjectorComponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory37 implements Provider<Object> {

  public final AppComponent.ActivityInjectorComponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory37(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory37(final AppComponent.ActivityInjectorComponent params) {
    this.params = params;
  }
}
