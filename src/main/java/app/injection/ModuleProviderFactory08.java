/*
 * Supplies a new AppComponent.InjectorFactory08 on each get call, built from the appComponent and
 * parentComponent read off the held ActivitySubcomponent3 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory08 implements Provider<Object> {

  public final AppComponent.ActivitySubcomponent3 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory08(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory08(final AppComponent.ActivitySubcomponent3 params) {
    this.params = params;
  }
}
