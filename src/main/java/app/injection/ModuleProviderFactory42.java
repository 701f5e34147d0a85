package app.injection;

import dc.a_2;

public final class ModuleProviderFactory42 implements a_2<Object> {

  public final AppComponent.TabFragmentSubcomponent9 params;

  @Override
  public final Object get() {
    // Passes the child component as well, after app and parent; no instance is reused across
    // calls.
    return new AppComponent.InjectorFactory42(this.params.appComponent, this.params.parentComponent, this.params.childComponent);
  }

  public ModuleProviderFactory42(final AppComponent.TabFragmentSubcomponent9 params) {
    this.params = params;
  }
}
