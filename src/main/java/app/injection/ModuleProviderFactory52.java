/*
 * Supplies a new AppComponent.InjectorFactory52 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentInjector2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory52 implements Provider<Object> {

  public final AppComponent.TabFragmentInjector2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory52(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory52(final AppComponent.TabFragmentInjector2 params) {
    this.params = params;
  }
}
