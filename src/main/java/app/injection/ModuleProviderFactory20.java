/*
 * Supplies a new AppComponent.InjectorFactory20 on each get call, built from the appComponent
 * field of the held module at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory20 implements Provider<Object> {

  public final AppComponent module;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory20(this.module.appComponent);
  }

  public ModuleProviderFactory20(final AppComponent module) {
    this.module = module;
  }
}
