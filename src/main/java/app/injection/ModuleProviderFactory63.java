/*
 * Supplies a new AppComponent.InjectorFactory63 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityScopedModule at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory63 implements Provider<Object> {

  public final AppComponent.ActivityScopedModule params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory63(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory63(final AppComponent.ActivityScopedModule params) {
    this.params = params;
  }
}
