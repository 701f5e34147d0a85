/*
 * Provider that returns a new GroupListController on each get(); Holder keeps one shared factory.
 */
package app.call3;

public final class GroupListFactory implements javax.inject.Provider {

    public static final class Holder {
        public static final GroupListFactory INSTANCE = new GroupListFactory();
    }

    @Override
    public final Object get() {
        return new GroupListController();
    }
}
