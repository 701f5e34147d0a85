/*
 * Each get() makes a new AppComponent.GroupMembersFragmentSubcomponentFactory2 from the
 * TabSubcomponentImpl holder's component, parent and self fields, in that order; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$TabSubcomponentImplB53 implements Provider<Object> {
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
