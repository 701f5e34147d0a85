package app.injection;

import dc.a_2;

public final class AppComponent$TabFragmentComponentB43 implements a_2<Object> {
  public final AppComponent.TabFragmentComponent holder;

  public AppComponent$TabFragmentComponentB43(AppComponent.TabFragmentComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentComponent holder = this.holder;
    return new AppComponent.MessagesListInjectorFactory5(holder.component, holder.module, holder.self);
  }
}
