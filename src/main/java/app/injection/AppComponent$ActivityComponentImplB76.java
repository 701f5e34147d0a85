package app.injection;

import dc.a_2;

public final class AppComponent$ActivityComponentImplB76 implements a_2<Object> {
  public final AppComponent.ActivityComponentImpl holder;

  public AppComponent$ActivityComponentImplB76(AppComponent.ActivityComponentImpl holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityComponentImpl holder = this.holder;
    return new AppComponent.ExpandedCallWidgetFragmentInjectorFactory8(holder.component, holder.selfRef);
  }
}
