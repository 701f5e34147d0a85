package app.injection;

import dc.a_2;

public final class AppComponent$DialogSubcomponentB296 implements a_2<Object> {
  public final AppComponent.DialogSubcomponent holder;

  public AppComponent$DialogSubcomponentB296(AppComponent.DialogSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.DialogSubcomponent holder = this.holder;
    return new AppComponent.SettingsFactory(holder.component, holder.self);
  }
}
