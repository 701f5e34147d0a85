/*
 * Supplies a new AppComponent.InjectorFactory11 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentInjectorFactory2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory11 implements Provider<Object> {

  public final AppComponent.FragmentInjectorFactory2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory11(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory11(final AppComponent.FragmentInjectorFactory2 params) {
    this.params = params;
  }
}
