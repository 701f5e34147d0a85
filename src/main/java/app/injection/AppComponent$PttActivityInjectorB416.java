/*
 * Builds a separate AppComponent.CreateGroupFragmentSubcomponentFactory5 on each get() call,
 * reading the component and createInjector fields of the PttActivityInjector2 holder set by the
 * constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$PttActivityInjectorB416 implements Provider<Object> {
  public final AppComponent.PttActivityInjector2 holder;

  public AppComponent$PttActivityInjectorB416(AppComponent.PttActivityInjector2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.PttActivityInjector2 holder = this.holder;
    return new AppComponent.CreateGroupFragmentSubcomponentFactory5(holder.component, holder.createInjector);
  }
}
