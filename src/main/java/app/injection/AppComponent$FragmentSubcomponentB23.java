/*
 * Each get() makes a new AppComponent.InCallScreenFragmentSecondarySubcomponentFactory from the
 * FragmentSubcomponent2 holder's component, parent and self fields, in that order; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentSubcomponentB23 implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent2 holder;

  public AppComponent$FragmentSubcomponentB23(AppComponent.FragmentSubcomponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentSubcomponent2 holder = this.holder;
    return new AppComponent.InCallScreenFragmentSecondarySubcomponentFactory(holder.component, holder.parent, holder.self);
  }
}
