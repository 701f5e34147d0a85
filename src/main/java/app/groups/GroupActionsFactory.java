package app.groups;

/**
 * Each get() builds a new GroupActionsImpl; only the factory itself is shared.
 */
public final class GroupActionsFactory implements dc.a_2 {

    public static final class Holder {
        public static final GroupActionsFactory INSTANCE = new GroupActionsFactory();
    }


    @Override
    public Object get() {
        return new GroupActionsImpl();
    }
}
