package app.injection;

import dc.a_2;

public final class AppComponent$HostActivityInjectorB02 implements a_2<Object> {
  public final AppComponent owner;

  public AppComponent$HostActivityInjectorB02(AppComponent owner) {
    this.owner = owner;
  }

  @Override
  public final Object get() {
    return new AppComponent.HostActivityInjectorFactory2(owner.self);
  }
}
