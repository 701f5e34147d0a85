package app.injection;

import dc.a_2;

public final class AppComponent$CoreInjectorB01 implements a_2<Object> {
  public final AppComponent owner;

  public AppComponent$CoreInjectorB01(AppComponent owner) {
    this.owner = owner;
  }

  @Override
  public final Object get() {
    return new AppComponent.CoreInjectorFactory(owner.self);
  }
}
