/*
 * Returns a new MessagesListFragmentScopedBuilder from each get call, built from the component,
 * parent and self of the held TabFragmentSubcomponent3. Nothing is cached.
 */
package injection;

import app.injection.MessagesListFragmentScopedBuilder;
import app.injection.TabFragmentSubcomponent3;
import javax.inject.Provider;

public final class MessagesListFragmentScopedBuilderProvider implements Provider<Object> {
  public final TabFragmentSubcomponent3 source;

  public MessagesListFragmentScopedBuilderProvider(TabFragmentSubcomponent3 source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new MessagesListFragmentScopedBuilder(source.component, source.parent, source.self);
  }
}
