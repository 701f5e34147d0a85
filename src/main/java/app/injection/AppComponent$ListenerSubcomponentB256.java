/*
 * Supplies a fresh AppComponent.MessageComposeInjectorFactory5 per get() call, built from the
 * component and selfRef fields of the ListenerSubcomponent holder given to the constructor;
 * nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ListenerSubcomponentB256 implements Provider<Object> {
  public final AppComponent.ListenerSubcomponent holder;

  public AppComponent$ListenerSubcomponentB256(AppComponent.ListenerSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ListenerSubcomponent holder = this.holder;
    return new AppComponent.MessageComposeInjectorFactory5(holder.component, holder.selfRef);
  }
}
