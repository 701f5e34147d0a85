/*
 * Creates a new AppComponent.AudioPathWidgetFragmentInjectorFactory2 whenever get() is called,
 * passing the component and self fields of the FragmentInjectorGraph holder captured at
 * construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentInjectorGraphB406 implements Provider<Object> {
  public final AppComponent.FragmentInjectorGraph holder;

  public AppComponent$FragmentInjectorGraphB406(AppComponent.FragmentInjectorGraph holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorGraph holder = this.holder;
    return new AppComponent.AudioPathWidgetFragmentInjectorFactory2(holder.component, holder.self);
  }
}
