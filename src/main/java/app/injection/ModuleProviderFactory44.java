package app.injection;

import dc.a_2;

public final class ModuleProviderFactory44 implements a_2<Object> {

  public final AppComponent.TabFragmentSubcomponent2 params;

  @Override
  public final Object get() {
    // Passes the app, parent and child components, in that order; a fresh factory each call.
    return new AppComponent.InjectorFactory44(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory44(final AppComponent.TabFragmentSubcomponent2 params) {
    this.params = params;
  }
}
