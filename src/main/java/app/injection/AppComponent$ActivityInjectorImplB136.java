package app.injection;

import dc.a_2;

public final class AppComponent$ActivityInjectorImplB136 implements a_2<Object> {
  public final AppComponent.ActivityInjectorImpl holder;

  public AppComponent$ActivityInjectorImplB136(AppComponent.ActivityInjectorImpl holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorImpl holder = this.holder;
    return new AppComponent.ExpandedCallWidgetFragmentSecondarySubcomponentFactory(holder.appComponent, holder.selfReference);
  }
}
