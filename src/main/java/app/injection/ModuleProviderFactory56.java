/*
 * Supplies a new AppComponent.InjectorFactory56 on each get call, built from the appComponent and
 * parentComponent read off the held PttActivityInjector at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory56 implements Provider<Object> {

  public final AppComponent.PttActivityInjector params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory56(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory56(final AppComponent.PttActivityInjector params) {
    this.params = params;
  }
}
