/*
 * Supplies a new AppComponent.InjectorFactory22 on each get call, built from the appComponent and
 * parentComponent read off the held ListenerSubcomponent at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory22 implements Provider<Object> {

  public final AppComponent.ListenerSubcomponent params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory22(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory22(final AppComponent.ListenerSubcomponent params) {
    this.params = params;
  }
}
