package app.injection;

import dc.a_2;

public final class AppComponent$AppSubcomponentB326 implements a_2<Object> {
  public final AppComponent.AppSubcomponent holder;

  public AppComponent$AppSubcomponentB326(AppComponent.AppSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.AppSubcomponent holder = this.holder;
    return new AppComponent.PTTButtonSettingFragmentSubcomponentBuilder2(holder.component, holder.self);
  }
}
