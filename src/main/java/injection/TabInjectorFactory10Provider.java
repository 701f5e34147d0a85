package injection;

import app.injection.ActivityInjector2;
import app.injection.TabInjectorFactory10;
import dc.a_2;

public final class TabInjectorFactory10Provider implements a_2<Object> {
  public final ActivityInjector2 source;

  public TabInjectorFactory10Provider(ActivityInjector2 source) {
    this.source = source;
  }

  /**
   * Returns a new TabInjectorFactory10 per call, wired to the source's component and self.
   */
  @Override public final Object get() {
    return new TabInjectorFactory10(source.component, source.self);
  }
}
