/*
 * Supplies a fresh AppComponent.MapInjectorFactory11 per get() call, built from the component and
 * selfRef fields of the HostActivitySubcomponent holder given to the constructor; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$HostActivitySubcomponentB396 implements Provider<Object> {
  public final AppComponent.HostActivitySubcomponent holder;

  public AppComponent$HostActivitySubcomponentB396(AppComponent.HostActivitySubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.HostActivitySubcomponent holder = this.holder;
    return new AppComponent.MapInjectorFactory11(holder.component, holder.selfRef);
  }
}
