/*
 * Supplies a new AppComponent.InjectorFactory48 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held ListFragmentSubcomponent2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory48 implements Provider<Object> {

  public final AppComponent.ListFragmentSubcomponent2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory48(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory48(final AppComponent.ListFragmentSubcomponent2 params) {
    this.params = params;
  }
}
