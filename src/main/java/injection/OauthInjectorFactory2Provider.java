/*
 * Builds a fresh OauthInjectorFactory2 on every get call from the component and activityComponent
 * fields of the held ActivityScopedModule.
 */
package injection;

import app.injection.ActivityScopedModule;
import app.injection.OauthInjectorFactory2;
import javax.inject.Provider;

public final class OauthInjectorFactory2Provider implements Provider<Object> {
  public final ActivityScopedModule source;

  public OauthInjectorFactory2Provider(ActivityScopedModule source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new OauthInjectorFactory2(source.component, source.activityComponent);
  }
}
