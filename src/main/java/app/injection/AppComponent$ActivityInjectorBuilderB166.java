/*
 * The get() method constructs a new AppComponent.SettingsFragmentSubcomponentBuilder2 every time
 * it is called, reading component and self from the ActivityInjector4 holder set once in the
 * constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorBuilderB166 implements Provider<Object> {
  public final AppComponent.ActivityInjector4 holder;

  public AppComponent$ActivityInjectorBuilderB166(AppComponent.ActivityInjector4 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector4 holder = this.holder;
    return new AppComponent.SettingsFragmentSubcomponentBuilder2(holder.component, holder.self);
  }
}
