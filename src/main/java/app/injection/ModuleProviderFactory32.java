/*
 * Supplies a new AppComponent.InjectorFactory32 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentSubcomponent6 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory32 implements Provider<Object> {

  public final AppComponent.TabFragmentSubcomponent6 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory32(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory32(final AppComponent.TabFragmentSubcomponent6 params) {
    this.params = params;
  }
}
