/*
 * Supplies a new AppComponent.InjectorFactory36 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held CallFragmentSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory36 implements Provider<Object> {

  public final AppComponent.CallFragmentSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory36(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory36(final AppComponent.CallFragmentSubcomponent params) {
    this.params = params;
  }
}
