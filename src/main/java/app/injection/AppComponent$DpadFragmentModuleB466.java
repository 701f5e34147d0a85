/*
 * Supplies a fresh AppComponent.MessageComposeFragmentInjectorFactory14 per get() call, built from
 * the appComponent and self fields of the DpadFragmentModule holder given to the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$DpadFragmentModuleB466 implements Provider<Object> {
  public final AppComponent.DpadFragmentModule holder;

  public AppComponent$DpadFragmentModuleB466(AppComponent.DpadFragmentModule holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.DpadFragmentModule holder = this.holder;
    return new AppComponent.MessageComposeFragmentInjectorFactory14(holder.appComponent, holder.self);
  }
}
