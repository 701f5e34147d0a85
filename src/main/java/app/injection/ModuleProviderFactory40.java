/*
 * Supplies a new AppComponent.InjectorFactory40 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabSubcomponent3 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory40 implements Provider<Object> {

  public final AppComponent.TabSubcomponent3 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory40(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory40(final AppComponent.TabSubcomponent3 params) {
    this.params = params;
  }
}
