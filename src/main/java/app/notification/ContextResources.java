/*
 * Holds a context together with the Resources taken from it once, when the object is built.
 */
package app.notification;

import android.content.Context;
import android.content.res.Resources;

public final class ContextResources {

    public Context context;

    public Resources resources;

    public ContextResources(Context context) {
        this.context = context;
        resources = context.getResources();
    }
}
