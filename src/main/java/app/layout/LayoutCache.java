package app.layout;

import android.util.SparseIntArray;

import java.util.HashMap;

/**
 * Has no fields, so an instance holds no cached data.
 */
public final class LayoutCache {
    public LayoutCache() {
        // The created objects are not kept
        new SparseIntArray();
        new HashMap<>();
    }
}
