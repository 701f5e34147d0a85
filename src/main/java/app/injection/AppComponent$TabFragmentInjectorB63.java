package app.injection;

import dc.a_2;

public final class AppComponent$TabFragmentInjectorB63 implements a_2<Object> {
  public final AppComponent.TabFragmentInjector holder;

  public AppComponent$TabFragmentInjectorB63(AppComponent.TabFragmentInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentInjector holder = this.holder;
    return new AppComponent.InCallScreenFragmentInjectorFactory5(holder.component, holder.parent, holder.selfSubcomponent);
  }
}
