/*
 * Creates a new AppComponent.PTTButtonSettingFragmentSubcomponentBuilder2 on each get() call, from
 * the component and self fields of the AppSubcomponent holder set at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$AppSubcomponentB326 implements Provider<Object> {
  public final AppComponent.AppSubcomponent holder;

  public AppComponent$AppSubcomponentB326(AppComponent.AppSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.AppSubcomponent holder = this.holder;
    return new AppComponent.PTTButtonSettingFragmentSubcomponentBuilder2(holder.component, holder.self);
  }
}
