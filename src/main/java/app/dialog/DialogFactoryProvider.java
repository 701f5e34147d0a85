/*
 * Supplies a new DialogFactory on each get() call, through a javax.inject Provider whose shared
 * instance lives in InstanceHolder.
 */
package app.dialog;

import com.milalia.eptt.android.dialog.DialogFactory;

public final class DialogFactoryProvider implements javax.inject.Provider {
    public static final class InstanceHolder {
        public static final DialogFactoryProvider instance = new DialogFactoryProvider();
    }

    @Override
    public final Object get() {
        return new DialogFactory();
    }
}
