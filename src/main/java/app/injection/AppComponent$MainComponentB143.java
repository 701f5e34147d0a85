/*
 * Each get() makes a new AppComponent.InCallScreenFactory2 from the MainComponent holder's
 * component, appComponent and self fields, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$MainComponentB143 implements Provider<Object> {
  public final AppComponent.MainComponent holder;

  public AppComponent$MainComponentB143(AppComponent.MainComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.MainComponent holder = this.holder;
    return new AppComponent.InCallScreenFactory2(holder.component, holder.appComponent, holder.self);
  }
}
