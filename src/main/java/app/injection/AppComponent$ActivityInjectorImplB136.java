/*
 * Creates a fresh AppComponent.ExpandedCallWidgetFragmentSecondarySubcomponentFactory on every
 * get() call from the appComponent and selfReference fields of the ActivityInjectorImpl holder
 * captured at construction; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorImplB136 implements Provider<Object> {
  public final AppComponent.ActivityInjectorImpl holder;

  public AppComponent$ActivityInjectorImplB136(AppComponent.ActivityInjectorImpl holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorImpl holder = this.holder;
    return new AppComponent.ExpandedCallWidgetFragmentSecondarySubcomponentFactory(holder.appComponent, holder.selfReference);
  }
}
