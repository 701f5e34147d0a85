/*
 * Holds one public Cursor that callers set directly; neither constructor assigns it, so it starts
 * null.
 */
package app.dynamite;

import android.database.Cursor;

import app.layout.AppUtils;

public final class CursorHolder {
    public Cursor cursor;

    public CursorHolder() {
    }

    public CursorHolder(AppUtils utils) {
    }
}
