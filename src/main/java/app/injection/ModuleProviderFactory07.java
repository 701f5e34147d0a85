/*
 * Supplies a new AppComponent.InjectorFactory07 on each get call, built from the appComponent and
 * parentComponent read off the held ContactFactory at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory07 implements Provider<Object> {

  public final AppComponent.ContactFactory params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory07(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory07(final AppComponent.ContactFactory params) {
    this.params = params;
  }
}
