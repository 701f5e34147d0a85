package app.injection;

import dc.a_2;

public final class ModuleProviderFactory16 implements a_2<Object> {

  public final AppComponent.ActivitySubcomponent params;

  @Override
  public final Object get() {
    // A fresh factory per call; the holder's app and parent components are passed in order.
    return new AppComponent.InjectorFactory16(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory16(final AppComponent.ActivitySubcomponent params) {
    this.params = params;
  }
}
