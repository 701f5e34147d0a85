/*
 * Supplies a new AppComponent.InjectorFactory53 on each get call, built from the appComponent and
 * parentComponent read off the held PttActivitySubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory53 implements Provider<Object> {

  public final AppComponent.PttActivitySubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory53(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory53(final AppComponent.PttActivitySubcomponent params) {
    this.params = params;
  }
}
