package app.injection;

import dc.a_2;

public final class ModuleProviderFactory62 implements a_2<Object> {

  public final AppComponent.ActivityInjectorMap params;

  @Override
  public final Object get() {
    // Nothing is cached: every call builds a new factory from the app and parent components.
    return new AppComponent.InjectorFactory62(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory62(final AppComponent.ActivityInjectorMap params) {
    this.params = params;
  }
}
