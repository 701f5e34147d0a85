/*
 * Supplies a new AppComponent.InjectorFactory54 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityComponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory54 implements Provider<Object> {

  public final AppComponent.ActivityComponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory54(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory54(final AppComponent.ActivityComponent params) {
    this.params = params;
  }
}
