/*
 * Strips one layer of androidx WrappedDrawable wrapping from a drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.WrappedDrawable;

public final class DrawableUtils {
    public static <T extends Drawable> T unwrap(Drawable drawable) {
        // Only one level is unwrapped, and the cast to T is unchecked.
        return drawable instanceof WrappedDrawable ? (T) ((WrappedDrawable) drawable).getWrappedDrawable() : (T) drawable;
    }
}
