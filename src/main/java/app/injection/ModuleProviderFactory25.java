/*
 * Supplies a new AppComponent.InjectorFactory25 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentSubcomponent8 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory25 implements Provider<Object> {

  public final AppComponent.TabFragmentSubcomponent8 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory25(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory25(final AppComponent.TabFragmentSubcomponent8 params) {
    this.params = params;
  }
}
