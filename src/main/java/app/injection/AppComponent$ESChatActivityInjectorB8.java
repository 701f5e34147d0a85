package app.injection;

import dc.a_2;

public final class AppComponent$ESChatActivityInjectorB8 implements a_2<Object> {
  public final AppComponent.ESChatActivityInjector holder;

  public AppComponent$ESChatActivityInjectorB8(AppComponent.ESChatActivityInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ESChatActivityInjector holder = this.holder;
    return new AppComponent.ActFragmentInjectorFactory10(holder.component, holder.self);
  }
}
