/*
 * Creates a new AppComponent.MapFragmentSubcomponentFactory2 whenever get() is called, passing the
 * component and self fields of the FragmentInjectorFactory2 holder captured at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentInjectorFactoryB156 implements Provider<Object> {
  public final AppComponent.FragmentInjectorFactory2 holder;

  public AppComponent$FragmentInjectorFactoryB156(AppComponent.FragmentInjectorFactory2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorFactory2 holder = this.holder;
    return new AppComponent.MapFragmentSubcomponentFactory2(holder.component, holder.self);
  }
}
