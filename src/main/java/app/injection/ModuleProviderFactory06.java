/*
 * Supplies a new AppComponent.InjectorFactory06 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentInjectorComponent2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory06 implements Provider<Object> {

  public final AppComponent.FragmentInjectorComponent2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory06(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory06(final AppComponent.FragmentInjectorComponent2 params) {
    this.params = params;
  }
}
