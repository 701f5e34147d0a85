package app.injection;

import dc.a_2;

public final class AppComponent$TabFragmentSubcomponentB73 implements a_2<Object> {
  public final AppComponent.TabFragmentSubcomponent4 holder;

  public AppComponent$TabFragmentSubcomponentB73(AppComponent.TabFragmentSubcomponent4 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentSubcomponent4 holder = this.holder;
    return new AppComponent.ContactListFragmentSubcomponentBuilder2(holder.component, holder.parent, holder.self);
  }
}
