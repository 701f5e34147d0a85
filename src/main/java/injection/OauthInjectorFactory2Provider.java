package injection;

import app.injection.ActivityScopedModule;
import app.injection.OauthInjectorFactory2;
import dc.a_2;

public final class OauthInjectorFactory2Provider implements a_2<Object> {
  public final ActivityScopedModule source;

  public OauthInjectorFactory2Provider(ActivityScopedModule source) {
    this.source = source;
  }

  /**
   * Passes component and activityComponent, and a new factory results from every call.
   */
  @Override public final Object get() {
    return new OauthInjectorFactory2(source.component, source.activityComponent);
  }
}
