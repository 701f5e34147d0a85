package app.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableUtils {
    /**
     * Unwraps one level only. The cast to T is unchecked, so a wrong T fails at the caller.
     */
    public static <T extends Drawable> T unwrap(Drawable drawable) {
        return drawable instanceof WrapperDrawable ? (T) ((WrapperDrawable) drawable).getWrapped() : (T) drawable;
    }
}
