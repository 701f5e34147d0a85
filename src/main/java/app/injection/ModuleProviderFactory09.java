/*
 * Supplies a new AppComponent.InjectorFactory09 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityInjectorImpl at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory09 implements Provider<Object> {

  public final AppComponent.ActivityInjectorImpl params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory09(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory09(final AppComponent.ActivityInjectorImpl params) {
    this.params = params;
  }
}
