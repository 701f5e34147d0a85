package app.injection;

import dc.a_2;

public final class ModuleProviderFactory21 implements a_2<Object> {

  public final AppComponent.DpadPttActivityInjector params;

  @Override
  public final Object get() {
    // Each call returns a new factory from the holder's app and parent components, in order.
    return new AppComponent.InjectorFactory21(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory21(final AppComponent.DpadPttActivityInjector params) {
    this.params = params;
  }
}
