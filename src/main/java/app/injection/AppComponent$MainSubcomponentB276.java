package app.injection;

import dc.a_2;

public final class AppComponent$MainSubcomponentB276 implements a_2<Object> {
  public final AppComponent.MainSubcomponent holder;

  public AppComponent$MainSubcomponentB276(AppComponent.MainSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.MainSubcomponent holder = this.holder;
    return new AppComponent.OauthInjectorFactory11(holder.component, holder.self);
  }
}
