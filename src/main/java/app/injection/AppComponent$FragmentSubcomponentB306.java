/*
 * Returns a newly built AppComponent.ActFactory3 on every get() call, from the component and self
 * fields of the FragmentSubcomponent5 holder fixed at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentSubcomponentB306 implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent5 holder;

  public AppComponent$FragmentSubcomponentB306(AppComponent.FragmentSubcomponent5 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentSubcomponent5 holder = this.holder;
    return new AppComponent.ActFactory3(holder.component, holder.self);
  }
}
