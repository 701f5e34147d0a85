/*
 * Provider that returns a new ShowApwMng on each get() call; the nested Holder keeps one shared
 * factory instance.
 */
package app.call3;

import com.milalia.eptt.android.domain.ShowApwMng;

public final class ShowApwMngFactory implements javax.inject.Provider {

    public static final class Holder {
        public static final ShowApwMngFactory INSTANCE = new ShowApwMngFactory();
    }

    @Override
    public final Object get() {
        return new ShowApwMng();
    }
}
