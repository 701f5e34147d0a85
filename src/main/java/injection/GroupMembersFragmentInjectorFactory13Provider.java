/*
 * Creates a new GroupMembersFragmentInjectorFactory13 on each get call from three fields of the
 * held TabFragmentInjector7: component, parent and self. Nothing is cached.
 */
package injection;

import app.injection.GroupMembersFragmentInjectorFactory13;
import app.injection.TabFragmentInjector7;
import javax.inject.Provider;

public final class GroupMembersFragmentInjectorFactory13Provider implements Provider<Object> {
  public final TabFragmentInjector7 source;

  public GroupMembersFragmentInjectorFactory13Provider(TabFragmentInjector7 source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new GroupMembersFragmentInjectorFactory13(source.component, source.parent, source.self);
  }
}
