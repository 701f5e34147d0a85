/*
 * Supplies a new AppComponent.InjectorFactory24 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentInjectorFactory at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory24 implements Provider<Object> {

  public final AppComponent.FragmentInjectorFactory params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory24(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory24(final AppComponent.FragmentInjectorFactory params) {
    this.params = params;
  }
}
