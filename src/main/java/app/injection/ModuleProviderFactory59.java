/*
 * Supplies a new AppComponent.InjectorFactory59 on each get call, built from the appComponent and
 * parentComponent read off the held MainFragmentInjector at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory59 implements Provider<Object> {

  public final AppComponent.MainFragmentInjector params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory59(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory59(final AppComponent.MainFragmentInjector params) {
    this.params = params;
  }
}
