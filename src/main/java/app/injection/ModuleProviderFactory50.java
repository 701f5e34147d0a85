/*
 * Supplies a new AppComponent.InjectorFactory50 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held TabFragmentComponent2 at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory50 implements Provider<Object> {

  public final AppComponent.TabFragmentComponent2 params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory50(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory50(final AppComponent.TabFragmentComponent2 params) {
    this.params = params;
  }
}
