/*
 * Every get() call creates a new AppComponent.LegalNoticesFragmentInjectorFactory8 from the
 * component and self fields of the ESChatActivityInjector holder fixed at construction; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ESChatActivityInjectorB486 implements Provider<Object> {
  public final AppComponent.ESChatActivityInjector holder;

  public AppComponent$ESChatActivityInjectorB486(AppComponent.ESChatActivityInjector holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ESChatActivityInjector holder = this.holder;
    return new AppComponent.LegalNoticesFragmentInjectorFactory8(holder.component, holder.self);
  }
}
