package app.injection;

import dc.a_2;

public final class AppComponent$FragmentInjectorFactoryB156 implements a_2<Object> {
  public final AppComponent.FragmentInjectorFactory2 holder;

  public AppComponent$FragmentInjectorFactoryB156(AppComponent.FragmentInjectorFactory2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorFactory2 holder = this.holder;
    return new AppComponent.MapFragmentSubcomponentFactory2(holder.component, holder.self);
  }
}
