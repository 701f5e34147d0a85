/*
 * Supplies a new AppComponent.InjectorFactory39 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityFragmentInjectorComponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory39 implements Provider<Object> {

  public final AppComponent.ActivityFragmentInjectorComponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory39(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory39(final AppComponent.ActivityFragmentInjectorComponent params) {
    this.params = params;
  }
}
