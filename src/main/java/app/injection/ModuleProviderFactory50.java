package app.injection;

import dc.a_2;

public final class ModuleProviderFactory50 implements a_2<Object> {

  public final AppComponent.TabFragmentComponent2 params;

  @Override
  public final Object get() {
    // Passes the app, parent and child components in that order; each call builds a new factory.
    return new AppComponent.InjectorFactory50(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory50(final AppComponent.TabFragmentComponent2 params) {
    this.params = params;
  }
}
