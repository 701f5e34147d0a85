package app.injection;

import dc.a_2;

public final class ModuleProviderFactory11 implements a_2<Object> {

  public final AppComponent.FragmentInjectorFactory2 params;

  @Override
  public final Object get() {
    // Each call returns a fresh factory wired to the holder's app and parent components.
    return new AppComponent.InjectorFactory11(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory11(final AppComponent.FragmentInjectorFactory2 params) {
    this.params = params;
  }
}
