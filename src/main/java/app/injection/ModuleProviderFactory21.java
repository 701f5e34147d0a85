/*
 * Supplies a new AppComponent.InjectorFactory21 on each get call, built from the appComponent and
 * parentComponent read off the held DpadPttActivityInjector at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory21 implements Provider<Object> {

  public final AppComponent.DpadPttActivityInjector params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory21(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory21(final AppComponent.DpadPttActivityInjector params) {
    this.params = params;
  }
}
