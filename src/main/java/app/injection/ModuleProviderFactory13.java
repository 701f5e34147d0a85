/*
 * Supplies a new AppComponent.InjectorFactory13 on each get call, built from the appComponent and
 * parentComponent read off the held FragmentSubcomponent7 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory13 implements Provider<Object> {

  public final AppComponent.FragmentSubcomponent7 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory13(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory13(final AppComponent.FragmentSubcomponent7 params) {
    this.params = params;
  }
}
