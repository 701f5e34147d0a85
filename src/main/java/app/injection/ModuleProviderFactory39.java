package app.injection;

import dc.a_2;

public final class ModuleProviderFactory39 implements a_2<Object> {

  public final AppComponent.ActivityFragmentInjectorComponent params;

  @Override
  public final Object get() {
    // The holder is read on each call; a fresh factory takes its app and parent components.
    return new AppComponent.InjectorFactory39(this.params.appComponent, this.params.parentComponent);
  }

  public ModuleProviderFactory39(final AppComponent.ActivityFragmentInjectorComponent params) {
    this.params = params;
  }
}
