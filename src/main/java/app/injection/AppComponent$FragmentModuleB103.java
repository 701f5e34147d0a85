/*
 * Each get() makes a new AppComponent.InCallScreenFragmentInjectorFactory6 from the FragmentModule
 * holder's component, parent and self fields, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentModuleB103 implements Provider<Object> {
  public final AppComponent.FragmentModule holder;

  public AppComponent$FragmentModuleB103(AppComponent.FragmentModule holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentModule holder = this.holder;
    return new AppComponent.InCallScreenFragmentInjectorFactory6(holder.component, holder.parent, holder.self);
  }
}
