/*
 * Builds a new EmailSupportFragmentBuilder per get call, passing the component and activityModule
 * fields that the held PttActivityInjector has at that moment.
 */
package injection;

import app.injection.EmailSupportFragmentBuilder;
import app.injection.PttActivityInjector;
import javax.inject.Provider;

public final class EmailSupportFragmentBuilderProvider implements Provider<Object> {
  public final PttActivityInjector source;

  public EmailSupportFragmentBuilderProvider(PttActivityInjector source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new EmailSupportFragmentBuilder(source.component, source.activityModule);
  }
}
