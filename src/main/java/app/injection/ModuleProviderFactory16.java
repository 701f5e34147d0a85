/*
 * Supplies a new AppComponent.InjectorFactory16 on each get call, built from the appComponent and
 * parentComponent read off the held ActivitySubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory16 implements Provider<Object> {

  public final AppComponent.ActivitySubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory16(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory16(final AppComponent.ActivitySubcomponent params) {
    this.params = params;
  }
}
