package app.injection;

import dc.a_2;

public final class AppComponent$ActivitySubcomponentB206 implements a_2<Object> {
  public final AppComponent.ActivitySubcomponent holder;

  public AppComponent$ActivitySubcomponentB206(AppComponent.ActivitySubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivitySubcomponent holder = this.holder;
    return new AppComponent.DpadContactFragmentInjectorFactory6(holder.component, holder.self);
  }
}
