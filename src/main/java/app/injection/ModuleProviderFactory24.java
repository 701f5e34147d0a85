package app.injection;

import dc.a_2;

public final class ModuleProviderFactory24 implements a_2<Object> {

  public final AppComponent.FragmentInjectorFactory params;

  @Override
  public final Object get() {
    // Every call builds a fresh factory from the holder's app and parent components, app first.
    return new AppComponent.InjectorFactory24(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory24(final AppComponent.FragmentInjectorFactory params) {
    this.params = params;
  }
}
