package app.injection;

import dc.a_2;

public final class AppComponent$TabFragmentSubcomponentB153 implements a_2<Object> {
  public final AppComponent.TabFragmentSubcomponent holder;

  public AppComponent$TabFragmentSubcomponentB153(AppComponent.TabFragmentSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentSubcomponent holder = this.holder;
    return new AppComponent.ContactListSubcomponentFactoryB(holder.component, holder.parent, holder.self);
  }
}
