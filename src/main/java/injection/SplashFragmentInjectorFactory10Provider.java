/*
 * Creates a new SplashFragmentInjectorFactory10 per get call from the app component and self of
 * the held DpadFragmentModule. The result is typed as Object.
 */
package injection;

import app.injection.DpadFragmentModule;
import app.injection.SplashFragmentInjectorFactory10;
import javax.inject.Provider;

public final class SplashFragmentInjectorFactory10Provider implements Provider<Object> {
  public final DpadFragmentModule source;

  public SplashFragmentInjectorFactory10Provider(DpadFragmentModule source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new SplashFragmentInjectorFactory10(source.appComponent, source.self);
  }
}
