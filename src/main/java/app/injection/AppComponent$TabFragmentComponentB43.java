/*
 * Each get() makes a new AppComponent.MessagesListInjectorFactory5 from the TabFragmentComponent
 * holder's component, module and self fields, in that order; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$TabFragmentComponentB43 implements Provider<Object> {
  public final AppComponent.TabFragmentComponent holder;

  public AppComponent$TabFragmentComponentB43(AppComponent.TabFragmentComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentComponent holder = this.holder;
    return new AppComponent.MessagesListInjectorFactory5(holder.component, holder.module, holder.self);
  }
}
