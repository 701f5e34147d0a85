/*
 * Each get() makes a new AppComponent.MessagesListInjectorFactory6 from the DeviceFragmentScope
 * holder's component, parent and self fields, passed in that order; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$DeviceFragmentScopeB83 implements Provider<Object> {
  public final AppComponent.DeviceFragmentScope holder;

  public AppComponent$DeviceFragmentScopeB83(AppComponent.DeviceFragmentScope holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.DeviceFragmentScope holder = this.holder;
    return new AppComponent.MessagesListInjectorFactory6(holder.component, holder.parent, holder.self);
  }
}
