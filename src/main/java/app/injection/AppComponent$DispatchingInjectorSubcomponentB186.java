/*
 * Returns a new AppComponent.AddContactToGroupFragmentInjectorFactory2 on each get() call, built
 * from the component and self fields of the DispatchingInjectorSubcomponent holder set at
 * construction; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$DispatchingInjectorSubcomponentB186 implements Provider<Object> {
  public final AppComponent.DispatchingInjectorSubcomponent holder;

  public AppComponent$DispatchingInjectorSubcomponentB186(AppComponent.DispatchingInjectorSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.DispatchingInjectorSubcomponent holder = this.holder;
    return new AppComponent.AddContactToGroupFragmentInjectorFactory2(holder.component, holder.self);
  }
}
