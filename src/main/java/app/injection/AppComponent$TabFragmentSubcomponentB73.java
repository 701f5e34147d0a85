/*
 * Each get() makes a new AppComponent.ContactListFragmentSubcomponentBuilder2 from the
 * TabFragmentSubcomponent4 holder's component, parent and self fields, in that order; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$TabFragmentSubcomponentB73 implements Provider<Object> {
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
