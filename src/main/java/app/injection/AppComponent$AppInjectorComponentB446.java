package app.injection;

import dc.a_2;

public final class AppComponent$AppInjectorComponentB446 implements a_2<Object> {
  public final AppComponent.AppInjectorComponent holder;

  public AppComponent$AppInjectorComponentB446(AppComponent.AppInjectorComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.AppInjectorComponent holder = this.holder;
    return new AppComponent.DpadInCallScreenFragmentInjectorFactory7(holder.appComponent, holder.self);
  }
}
