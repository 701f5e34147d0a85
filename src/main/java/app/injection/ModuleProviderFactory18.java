/*
 * Supplies a new AppComponent.InjectorFactory18 on each get call, built from the appComponent and
 * parentComponent read off the held ActivitySubcomponent2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory18 implements Provider<Object> {

  public final AppComponent.ActivitySubcomponent2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory18(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory18(final AppComponent.ActivitySubcomponent2 params) {
    this.params = params;
  }
}
