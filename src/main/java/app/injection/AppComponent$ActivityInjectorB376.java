package app.injection;

import dc.a_2;

public final class AppComponent$ActivityInjectorB376 implements a_2<Object> {
  public final AppComponent.ActivityInjector2 holder;

  public AppComponent$ActivityInjectorB376(AppComponent.ActivityInjector2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector2 holder = this.holder;
    return new AppComponent.DpadActivationInjectorFactory7(holder.component, holder.self);
  }
}
