/*
 * Each get() makes a new AppComponent.GroupMembersBuilderD from the ListModule holder's component,
 * parent and self fields, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ListModuleB13 implements Provider<Object> {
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
