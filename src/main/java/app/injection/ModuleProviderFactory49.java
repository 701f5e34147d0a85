/*
 * Supplies a new AppComponent.InjectorFactory49 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentInjectorGraph at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory49 implements Provider<Object> {

  public final AppComponent.FragmentInjectorGraph params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory49(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory49(final AppComponent.FragmentInjectorGraph params) {
    this.params = params;
  }
}
