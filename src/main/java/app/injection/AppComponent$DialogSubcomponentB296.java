/*
 * Returns a new AppComponent.SettingsFactory on each get() call, built from the component and self
 * fields of the DialogSubcomponent holder set at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$DialogSubcomponentB296 implements Provider<Object> {
  public final AppComponent.DialogSubcomponent holder;

  public AppComponent$DialogSubcomponentB296(AppComponent.DialogSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.DialogSubcomponent holder = this.holder;
    return new AppComponent.SettingsFactory(holder.component, holder.self);
  }
}
