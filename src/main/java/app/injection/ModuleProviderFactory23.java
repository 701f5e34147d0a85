/*
 * Supplies a new AppComponent.InjectorFactory23 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held MainComponentImpl at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory23 implements Provider<Object> {

  public final AppComponent.MainComponentImpl params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory23(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory23(final AppComponent.MainComponentImpl params) {
    this.params = params;
  }
}
