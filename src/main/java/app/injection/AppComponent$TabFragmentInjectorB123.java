package app.injection;

import dc.a_2;

public final class AppComponent$TabFragmentInjectorB123 implements a_2<Object> {
  public final AppComponent.TabFragmentInjector8 holder;

  public AppComponent$TabFragmentInjectorB123(AppComponent.TabFragmentInjector8 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentInjector8 holder = this.holder;
    return new AppComponent.MessagesListFragmentInjectorFactory8(holder.component, holder.subcomponent, holder.self);
  }
}
