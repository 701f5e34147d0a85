package app.injection;

import dc.a_2;

public final class ModuleProviderFactory32 implements a_2<Object> {

  public final AppComponent.TabFragmentSubcomponent6 params;

  @Override
  public final Object get() {
    // Passes the app, parent and child components in that order; nothing is reused between calls.
    return new AppComponent.InjectorFactory32(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory32(final AppComponent.TabFragmentSubcomponent6 params) {
    this.params = params;
  }
}
