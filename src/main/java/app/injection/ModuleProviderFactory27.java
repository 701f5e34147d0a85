/*
 * Supplies a new AppComponent.InjectorFactory27 on each get call, built from the appComponent and
 * parentComponent read off the held DialogSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory27 implements Provider<Object> {

  public final AppComponent.DialogSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory27(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory27(final AppComponent.DialogSubcomponent params) {
    this.params = params;
  }
}
