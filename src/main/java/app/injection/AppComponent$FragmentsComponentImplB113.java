/*
 * Each get() makes a new AppComponent.ContactListFragmentBuilder from the FragmentsComponentImpl
 * holder's component, parent and self fields, in that order; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentsComponentImplB113 implements Provider<Object> {
  public final AppComponent.FragmentsComponentImpl holder;

  public AppComponent$FragmentsComponentImplB113(AppComponent.FragmentsComponentImpl holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentsComponentImpl holder = this.holder;
    return new AppComponent.ContactListFragmentBuilder(holder.component, holder.parent, holder.self);
  }
}
