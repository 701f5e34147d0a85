/*
 * Builds a separate AppComponent.ActInjectorFactory on each get() call, reading the appComponent
 * and self fields of the PttActivitySubcomponent holder set by the constructor; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$PttActivitySubcomponentB426 implements Provider<Object> {
  public final AppComponent.PttActivitySubcomponent holder;

  public AppComponent$PttActivitySubcomponentB426(AppComponent.PttActivitySubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.PttActivitySubcomponent holder = this.holder;
    return new AppComponent.ActInjectorFactory(holder.appComponent, holder.self);
  }
}
