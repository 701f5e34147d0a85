package app.injection;

import dc.a_2;

public final class ModuleProviderFactory56 implements a_2<Object> {

  public final AppComponent.PttActivityInjector params;

  @Override
  public final Object get() {
    // A fresh factory per call; the holder supplies the app and parent components, in order.
    return new AppComponent.InjectorFactory56(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory56(final AppComponent.PttActivityInjector params) {
    this.params = params;
  }
}
