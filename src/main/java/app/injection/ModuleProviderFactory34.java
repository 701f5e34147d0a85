/*
 * Supplies a new AppComponent.InjectorFactory34 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentInjector10 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory34 implements Provider<Object> {

  public final AppComponent.TabFragmentInjector10 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory34(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory34(final AppComponent.TabFragmentInjector10 params) {
    this.params = params;
  }
}
