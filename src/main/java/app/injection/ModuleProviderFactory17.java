/*
 * Supplies a new AppComponent.InjectorFactory17 on each get call, built from the appComponent and
 * parentComponent read off the held ComposeFactory at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory17 implements Provider<Object> {

  public final AppComponent.ComposeFactory params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory17(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory17(final AppComponent.ComposeFactory params) {
    this.params = params;
  }
}
