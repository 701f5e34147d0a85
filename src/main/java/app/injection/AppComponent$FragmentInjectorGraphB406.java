package app.injection;

import dc.a_2;

public final class AppComponent$FragmentInjectorGraphB406 implements a_2<Object> {
  public final AppComponent.FragmentInjectorGraph holder;

  public AppComponent$FragmentInjectorGraphB406(AppComponent.FragmentInjectorGraph holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorGraph holder = this.holder;
    return new AppComponent.AudioPathWidgetFragmentInjectorFactory2(holder.component, holder.self);
  }
}
