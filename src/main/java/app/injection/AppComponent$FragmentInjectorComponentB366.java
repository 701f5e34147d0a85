/*
 * Builds a separate AppComponent.AboutFragmentInjectorFactory4 on each get() call, reading the
 * component and selfInjector fields of the FragmentInjectorComponent holder set by the
 * constructor; no instance is reused.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentInjectorComponentB366 implements Provider<Object> {
  public final AppComponent.FragmentInjectorComponent holder;

  public AppComponent$FragmentInjectorComponentB366(AppComponent.FragmentInjectorComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorComponent holder = this.holder;
    return new AppComponent.AboutFragmentInjectorFactory4(holder.component, holder.selfInjector);
  }
}
