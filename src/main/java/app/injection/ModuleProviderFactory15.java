/*
 * Supplies a new AppComponent.InjectorFactory15 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityComponent2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory15 implements Provider<Object> {

  public final AppComponent.ActivityComponent2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory15(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory15(final AppComponent.ActivityComponent2 params) {
    this.params = params;
  }
}
