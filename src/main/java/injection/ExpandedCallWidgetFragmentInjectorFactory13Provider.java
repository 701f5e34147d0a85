/*
 * Produces a fresh ExpandedCallWidgetFragmentInjectorFactory13 on every get call from the app
 * component and self fields of the stored AppInjectorComponent. The result is typed as Object, so
 * callers cast it.
 */
package injection;

import app.injection.AppInjectorComponent;
import app.injection.ExpandedCallWidgetFragmentInjectorFactory13;
import javax.inject.Provider;

public final class ExpandedCallWidgetFragmentInjectorFactory13Provider implements Provider<Object> {
  public final AppInjectorComponent source;

  public ExpandedCallWidgetFragmentInjectorFactory13Provider(AppInjectorComponent source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new ExpandedCallWidgetFragmentInjectorFactory13(source.appComponent, source.self);
  }
}
