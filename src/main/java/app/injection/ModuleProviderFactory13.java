package app.injection;

import dc.a_2;

public final class ModuleProviderFactory13 implements a_2<Object> {

  public final AppComponent.FragmentSubcomponent7 params;

  @Override
  public final Object get() {
    // Every call builds a new factory; the argument order is app, then parent component.
    return new AppComponent.InjectorFactory13(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory13(final AppComponent.FragmentSubcomponent7 params) {
    this.params = params;
  }
}
