/*
 * Supplies a new AppComponent.InjectorFactory38 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentInjector6 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory38 implements Provider<Object> {

  public final AppComponent.TabFragmentInjector6 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory38(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory38(final AppComponent.TabFragmentInjector6 params) {
    this.params = params;
  }
}
