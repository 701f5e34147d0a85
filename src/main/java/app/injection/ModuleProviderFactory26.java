/*
 * Supplies a new AppComponent.InjectorFactory26 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentSubcomponent3 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory26 implements Provider<Object> {

  public final AppComponent.FragmentSubcomponent3 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory26(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory26(final AppComponent.FragmentSubcomponent3 params) {
    this.params = params;
  }
}
