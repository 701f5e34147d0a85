package app.injection;

import dc.a_2;

public final class AppComponent$ActivityComponentB196 implements a_2<Object> {
  public final AppComponent.ActivityComponent2 holder;

  public AppComponent$ActivityComponentB196(AppComponent.ActivityComponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityComponent2 holder = this.holder;
    return new AppComponent.ImagePickerInjectorFactory5(holder.component, holder.self);
  }
}
