/*
 * Supplies a new AppComponent.InjectorFactory30 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentAltSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory30 implements Provider<Object> {

  public final AppComponent.TabFragmentAltSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory30(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory30(final AppComponent.TabFragmentAltSubcomponent params) {
    this.params = params;
  }
}
