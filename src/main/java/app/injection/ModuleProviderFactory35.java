/*
 * Supplies a new AppComponent.InjectorFactory35 on each get call, built from the appComponent and
 * parentComponent read off the held MainInjectorFactory at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory35 implements Provider<Object> {

  public final AppComponent.MainInjectorFactory params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory35(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory35(final AppComponent.MainInjectorFactory params) {
    this.params = params;
  }
}
