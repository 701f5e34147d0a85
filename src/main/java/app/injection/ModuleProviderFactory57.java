/*
 * Supplies a new AppComponent.InjectorFactory57 on each get call, built from the appComponent and
 * parentComponent read off the held DpadFragmentModule at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory57 implements Provider<Object> {

  public final AppComponent.DpadFragmentModule params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory57(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory57(final AppComponent.DpadFragmentModule params) {
    this.params = params;
  }
}
