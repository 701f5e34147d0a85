package app.injection;

import dc.a_2;

public final class ModuleProviderFactory53 implements a_2<Object> {

  public final AppComponent.PttActivitySubcomponent params;

  @Override
  public final Object get() {
    // Each call returns a new factory; the argument order is app, then parent component.
    return new AppComponent.InjectorFactory53(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory53(final AppComponent.PttActivitySubcomponent params) {
    this.params = params;
  }
}
