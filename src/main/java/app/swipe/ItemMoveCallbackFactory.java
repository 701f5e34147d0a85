/*
 * A javax.inject Provider that builds a new ItemMoveCallback on every get(), with one shared
 * factory held in Holder.instance.
 */
package app.swipe;

public final class ItemMoveCallbackFactory implements javax.inject.Provider {

    @Override
    public Object get() {
        return new ItemMoveCallback();
    }

    public static final class Holder {
        public static final ItemMoveCallbackFactory instance = new ItemMoveCallbackFactory();
    }
}
