package app.injection;

import dc.a_2;

public final class AppComponent$ApplicationInjectorB93 implements a_2<Object> {
  public final AppComponent.ApplicationInjector holder;

  public AppComponent$ApplicationInjectorB93(AppComponent.ApplicationInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ApplicationInjector holder = this.holder;
    return new AppComponent.GroupMembersInjectorFactory7(holder.outer, holder.buildInjector, holder.self);
  }
}
