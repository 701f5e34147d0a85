package app.injection;

import dc.a_2;

public final class ModuleProviderFactory30 implements a_2<Object> {

  public final AppComponent.TabFragmentAltSubcomponent params;

  @Override
  public final Object get() {
    // Passes the child component as well, after app and parent; a new instance each call.
    return new AppComponent.InjectorFactory30(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory30(final AppComponent.TabFragmentAltSubcomponent params) {
    this.params = params;
  }
}
