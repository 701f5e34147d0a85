/*
 * Creates a new AppComponent.OauthInjectorFactory11 on each get() call from the component and self
 * fields of the MainSubcomponent holder set at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$MainSubcomponentB276 implements Provider<Object> {
  public final AppComponent.MainSubcomponent holder;

  public AppComponent$MainSubcomponentB276(AppComponent.MainSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.MainSubcomponent holder = this.holder;
    return new AppComponent.OauthInjectorFactory11(holder.component, holder.self);
  }
}
