package app.injection;

import dc.a_2;

public final class ModuleProviderFactory27 implements a_2<Object> {

  public final AppComponent.DialogSubcomponent params;

  @Override
  public final Object get() {
    // Nothing is cached: each call builds a new factory from the app and parent components.
    return new AppComponent.InjectorFactory27(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory27(final AppComponent.DialogSubcomponent params) {
    this.params = params;
  }
}
