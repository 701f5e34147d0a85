/*
 * Provider that builds a new GroupActionsImpl on each get call; Holder keeps one shared factory
 * instance.
 */
package app.groups;

public final class GroupActionsFactory implements javax.inject.Provider {

    public static final class Holder {
        public static final GroupActionsFactory INSTANCE = new GroupActionsFactory();
    }


    @Override
    public Object get() {
        return new GroupActionsImpl();
    }
}
