/*
 * Supplies a new AppComponent.InjectorFactory45 on each get call, built from the appComponent and
 * parentComponent read off the held HostActivitySubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory45 implements Provider<Object> {

  public final AppComponent.HostActivitySubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory45(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory45(final AppComponent.HostActivitySubcomponent params) {
    this.params = params;
  }
}
