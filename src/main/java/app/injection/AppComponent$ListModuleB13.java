package app.injection;

import dc.a_2;

public final class AppComponent$ListModuleB13 implements a_2<Object> {
  public final AppComponent.ListModule holder;

  public AppComponent$ListModuleB13(AppComponent.ListModule holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ListModule holder = this.holder;
    return new AppComponent.GroupMembersBuilderD(holder.component, holder.parent, holder.self);
  }
}
