package app.injection;

import dc.a_2;

public final class AppComponent$PttActivityInjectorB416 implements a_2<Object> {
  public final AppComponent.PttActivityInjector2 holder;

  public AppComponent$PttActivityInjectorB416(AppComponent.PttActivityInjector2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.PttActivityInjector2 holder = this.holder;
    return new AppComponent.CreateGroupFragmentSubcomponentFactory5(holder.component, holder.createInjector);
  }
}
