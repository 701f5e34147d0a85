package app.injection;

import dc.a_2;

public final class ModuleProviderFactory57 implements a_2<Object> {

  public final AppComponent.DpadFragmentModule params;

  @Override
  public final Object get() {
    // Same holder type as ModuleProviderFactory58, but this builds a different factory on each
    // call.
    return new AppComponent.InjectorFactory57(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory57(final AppComponent.DpadFragmentModule params) {
    this.params = params;
  }
}
