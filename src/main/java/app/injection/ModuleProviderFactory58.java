/*
 * Supplies a new AppComponent.InjectorFactory58 on each get call, built from the appComponent and
 * parentComponent read off the held DpadFragmentModule at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory58 implements Provider<Object> {

  public final AppComponent.DpadFragmentModule params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory58(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory58(final AppComponent.DpadFragmentModule params) {
    this.params = params;
  }
}
