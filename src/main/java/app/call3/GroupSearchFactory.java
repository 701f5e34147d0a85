/*
 * Provider that returns a new GroupSearchController on each get(); Holder keeps one shared
 * factory.
 */
package app.call3;

public final class GroupSearchFactory implements javax.inject.Provider {

    public static final class Holder {
        public static final GroupSearchFactory INSTANCE = new GroupSearchFactory();
    }

    @Override
    public final Object get() {
        return new GroupSearchController();
    }
}
