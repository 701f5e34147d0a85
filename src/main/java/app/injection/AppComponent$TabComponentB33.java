/*
 * Each get() makes a new AppComponent.ContactListInjectorFactory4 from the TabComponent holder's
 * appComponent, fragmentModule and self fields, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$TabComponentB33 implements Provider<Object> {
  public final AppComponent.TabComponent holder;

  public AppComponent$TabComponentB33(AppComponent.TabComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.TabComponent holder = this.holder;
    return new AppComponent.ContactListInjectorFactory4(holder.appComponent, holder.fragmentModule, holder.self);
  }
}
