package injection;

import app.injection.GroupMembersFragmentInjectorFactory13;
import app.injection.TabFragmentInjector7;
import dc.a_2;

public final class GroupMembersFragmentInjectorFactory13Provider implements a_2<Object> {
  public final TabFragmentInjector7 source;

  public GroupMembersFragmentInjectorFactory13Provider(TabFragmentInjector7 source) {
    this.source = source;
  }

  /**
   * Constructs a new factory per call, and the source's fields are read at call time, not at
   * construction.
   */
  @Override public final Object get() {
    return new GroupMembersFragmentInjectorFactory13(source.component, source.parent, source.self);
  }
}
