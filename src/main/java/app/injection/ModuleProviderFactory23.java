package app.injection;

import dc.a_2;

public final class ModuleProviderFactory23 implements a_2<Object> {

  public final AppComponent.MainComponentImpl params;

  @Override
  public final Object get() {
    // Passes the app, parent and child components in that order; a new factory per call.
    return new AppComponent.InjectorFactory23(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory23(final AppComponent.MainComponentImpl params) {
    this.params = params;
  }
}
