/*
 * Each get() makes a new AppComponent.GroupMembersFragmentInjectorFactory3 from the
 * FragmentScopedModule holder's component, parent and self fields, in that order; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentScopedModuleB133 implements Provider<Object> {
  public final AppComponent.FragmentScopedModule holder;

  public AppComponent$FragmentScopedModuleB133(AppComponent.FragmentScopedModule holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentScopedModule holder = this.holder;
    return new AppComponent.GroupMembersFragmentInjectorFactory3(holder.component, holder.parent, holder.self);
  }
}
