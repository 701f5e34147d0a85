package app.injection;

import dc.a_2;

public final class AppComponent$ActivityInjectorMapB56 implements a_2<Object> {
  public final AppComponent.ActivityInjectorMap holder;

  public AppComponent$ActivityInjectorMapB56(AppComponent.ActivityInjectorMap holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorMap holder = this.holder;
    return new AppComponent.PttButtonSettingInjectorFactory5(holder.component, holder.self);
  }
}
