/*
 * Supplies a new AppComponent.InjectorFactory05 on each get call, built from the appComponent and
 * parentComponent read off the held AltInjectorHolder at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory05 implements Provider<Object> {

  public final AppComponent.AltInjectorHolder params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory05(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory05(final AppComponent.AltInjectorHolder params) {
    this.params = params;
  }
}
