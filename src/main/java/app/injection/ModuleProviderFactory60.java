/*
 * Supplies a new AppComponent.InjectorFactory60 on each get call, built from the appComponent and
 * parentComponent read off the held ESChatActivityInjector at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ModuleProviderFactory60 implements Provider<Object> {

  public final AppComponent.ESChatActivityInjector params;

  @Override
  public final Object get() {
    return new AppComponent.InjectorFactory60(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory60(final AppComponent.ESChatActivityInjector params) {
    this.params = params;
  }
}
