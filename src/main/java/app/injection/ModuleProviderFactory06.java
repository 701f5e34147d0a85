package app.injection;

import dc.a_2;

public final class ModuleProviderFactory06 implements a_2<Object> {

  public final AppComponent.FragmentInjectorComponent2 params;

  @Override
  public final Object get() {
    // Each call returns a new factory; the holder supplies the app and parent components.
    return new AppComponent.InjectorFactory06(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory06(final AppComponent.FragmentInjectorComponent2 params) {
    this.params = params;
  }
}
