/*
 * Each get() call returns a new AppComponent.DpadContactFragmentInjectorFactory6 made from the
 * component and self fields of the ActivitySubcomponent holder, which is fixed when the provider
 * is constructed.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivitySubcomponentB206 implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent holder;

  public AppComponent$ActivitySubcomponentB206(AppComponent.ActivitySubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivitySubcomponent holder = this.holder;
    return new AppComponent.DpadContactFragmentInjectorFactory6(holder.component, holder.self);
  }
}
