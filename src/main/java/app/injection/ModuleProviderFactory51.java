/*
 * Supplies a new AppComponent.InjectorFactory51 on each get call, built from the appComponent and
 * parentComponent read off the held PttActivityInjector2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory51 implements Provider<Object> {

  public final AppComponent.PttActivityInjector2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory51(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory51(final AppComponent.PttActivityInjector2 params) {
    this.params = params;
  }
}
