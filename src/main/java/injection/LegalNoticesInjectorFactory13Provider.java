/*
 * Creates a new LegalNoticesInjectorFactory13 on each get call from the component and selfRef
 * fields of the stored HostActivitySubcomponent. No instance is reused.
 */
package injection;

import app.injection.HostActivitySubcomponent;
import app.injection.LegalNoticesInjectorFactory13;
import javax.inject.Provider;

public final class LegalNoticesInjectorFactory13Provider implements Provider<Object> {
  public final HostActivitySubcomponent source;

  public LegalNoticesInjectorFactory13Provider(HostActivitySubcomponent source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new LegalNoticesInjectorFactory13(source.component, source.selfRef);
  }
}
