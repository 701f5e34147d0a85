/*
 * Wraps one Android Context, checked with CommonUtils.checkNotNullParam, in a public final field.
 */
package app.call3;

import android.content.Context;

import app.util.CommonUtils;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        CommonUtils.checkNotNullParam(context, "context");
        this.context = context;
    }
}
