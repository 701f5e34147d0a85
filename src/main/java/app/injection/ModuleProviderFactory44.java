/*
 * Supplies a new AppComponent.InjectorFactory44 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentSubcomponent2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory44 implements Provider<Object> {

  public final AppComponent.TabFragmentSubcomponent2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory44(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory44(final AppComponent.TabFragmentSubcomponent2 params) {
    this.params = params;
  }
}
