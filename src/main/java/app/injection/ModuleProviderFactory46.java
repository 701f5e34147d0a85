/*
 * Supplies a new AppComponent.InjectorFactory46 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentInjector7 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory46 implements Provider<Object> {

  public final AppComponent.TabFragmentInjector7 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory46(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory46(final AppComponent.TabFragmentInjector7 params) {
    this.params = params;
  }
}
