/*
 * Supplies a new AppComponent.InjectorFactory19 on each get call, built from the appComponent and
 * parentComponent read off the held ContextMenuSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory19 implements Provider<Object> {

  public final AppComponent.ContextMenuSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory19(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory19(final AppComponent.ContextMenuSubcomponent params) {
    this.params = params;
  }
}
