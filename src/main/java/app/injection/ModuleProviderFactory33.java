/*
 * Supplies a new AppComponent.InjectorFactory33 on each get call, built from the appComponent and
 * parentComponent read off the held AppSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory33 implements Provider<Object> {

  public final AppComponent.AppSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory33(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory33(final AppComponent.AppSubcomponent params) {
    this.params = params;
  }
}
