/*
 * Returns a newly built AppComponent.TabFragmentInjectorFactory4 on every get() call, from the
 * component and self fields of the FragmentSubcomponent3 holder fixed at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentSubcomponentB286 implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent3 holder;

  public AppComponent$FragmentSubcomponentB286(AppComponent.FragmentSubcomponent3 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentSubcomponent3 holder = this.holder;
    return new AppComponent.TabFragmentInjectorFactory4(holder.component, holder.self);
  }
}
