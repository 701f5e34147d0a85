package app.injection;

import dc.a_2;

public final class AppComponent$ActivityInjectorBuilderB166 implements a_2<Object> {
  public final AppComponent.ActivityInjector4 holder;

  public AppComponent$ActivityInjectorBuilderB166(AppComponent.ActivityInjector4 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector4 holder = this.holder;
    return new AppComponent.SettingsFragmentSubcomponentBuilder2(holder.component, holder.self);
  }
}
