/*
 * Supplies a new AppComponent.InjectorFactory28 on each get call, passing the appComponent,
 * parentComponent and childComponent read off the held ContactsActivityModule at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory28 implements Provider<Object> {

  public final AppComponent.ContactsActivityModule params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory28(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory28(final AppComponent.ContactsActivityModule params) {
    this.params = params;
  }
}
