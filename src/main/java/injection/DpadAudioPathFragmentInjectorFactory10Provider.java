/*
 * Produces a new DpadAudioPathFragmentInjectorFactory10 on each get call from the stored
 * DpadFragmentModule's app component and self fields. No instance is reused.
 */
package injection;

import app.injection.DpadAudioPathFragmentInjectorFactory10;
import app.injection.DpadFragmentModule;
import javax.inject.Provider;

public final class DpadAudioPathFragmentInjectorFactory10Provider implements Provider<Object> {
  public final DpadFragmentModule source;

  public DpadAudioPathFragmentInjectorFactory10Provider(DpadFragmentModule source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new DpadAudioPathFragmentInjectorFactory10(source.appComponent, source.self);
  }
}
