/*
 * Returns a fresh TabInjectorFactory10 from each get call, built from the component and self
 * fields of the stored ActivityInjector2.
 */
package injection;

import app.injection.ActivityInjector2;
import app.injection.TabInjectorFactory10;
import javax.inject.Provider;

public final class TabInjectorFactory10Provider implements Provider<Object> {
  public final ActivityInjector2 source;

  public TabInjectorFactory10Provider(ActivityInjector2 source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new TabInjectorFactory10(source.component, source.self);
  }
}
