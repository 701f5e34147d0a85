package app.injection;

import dc.a_2;

public final class AppComponent$TabSubcomponentImplB53 implements a_2<Object> {
  public final AppComponent.TabSubcomponentImpl holder;

  public AppComponent$TabSubcomponentImplB53(AppComponent.TabSubcomponentImpl holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabSubcomponentImpl holder = this.holder;
    return new AppComponent.GroupMembersFragmentSubcomponentFactory2(holder.component, holder.parent, holder.self);
  }
}
