/*
 * Supplies a new AppComponent.InjectorFactory02 on each get call, built from the appComponent and
 * parentComponent read off the held ActivityComponentImpl at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory02 implements Provider<Object> {

  public final AppComponent.ActivityComponentImpl params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory02(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory02(final AppComponent.ActivityComponentImpl params) {
    this.params = params;
  }
}
