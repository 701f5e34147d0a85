/*
 * Supplies a new AppComponent.InjectorFactory42 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentSubcomponent9 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory42 implements Provider<Object> {

  public final AppComponent.TabFragmentSubcomponent9 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory42(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory42(final AppComponent.TabFragmentSubcomponent9 params) {
    this.params = params;
  }
}
