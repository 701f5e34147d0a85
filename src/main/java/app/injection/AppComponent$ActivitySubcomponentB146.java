/*
 * Each get() call returns a new AppComponent.DpadChannelsFragmentInjectorFactory8 made from the
 * component and self fields of the ActivitySubcomponent3 holder, which is fixed when the provider
 * is constructed.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivitySubcomponentB146 implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent3 holder;

  public AppComponent$ActivitySubcomponentB146(AppComponent.ActivitySubcomponent3 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivitySubcomponent3 holder = this.holder;
    return new AppComponent.DpadChannelsFragmentInjectorFactory8(holder.component, holder.self);
  }
}
