/*
 * Each get() call builds a fresh AppComponent.ExpandedCallWidgetFragmentInjectorFactory8 from the
 * holder's component and selfRef fields; the ActivityComponentImpl holder is fixed at construction
 * and nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityComponentImplB76 implements Provider<Object> {
  public final AppComponent.ActivityComponentImpl holder;

  public AppComponent$ActivityComponentImplB76(AppComponent.ActivityComponentImpl holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityComponentImpl holder = this.holder;
    return new AppComponent.ExpandedCallWidgetFragmentInjectorFactory8(holder.component, holder.selfRef);
  }
}
