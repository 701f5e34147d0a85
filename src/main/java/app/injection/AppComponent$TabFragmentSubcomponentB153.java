/*
 * Each get() makes a new AppComponent.ContactListSubcomponentFactoryB from the
 * TabFragmentSubcomponent holder's component, parent and self fields, in that order; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$TabFragmentSubcomponentB153 implements Provider<Object> {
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
