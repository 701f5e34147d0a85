/*
 * Supplies a new AppComponent.InjectorFactory47 on each get call, built from the appComponent and
 * parentComponent read off the held HostActivitySubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory47 implements Provider<Object> {

  public final AppComponent.HostActivitySubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory47(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory47(final AppComponent.HostActivitySubcomponent params) {
    this.params = params;
  }
}
