package app.injection;

import dc.a_2;

public final class ModuleProviderFactory22 implements a_2<Object> {

  public final AppComponent.ListenerSubcomponent params;

  @Override
  public final Object get() {
    // A new factory is built on every call from the holder's app and parent components.
    return new AppComponent.InjectorFactory22(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory22(final AppComponent.ListenerSubcomponent params) {
    this.params = params;
  }
}
