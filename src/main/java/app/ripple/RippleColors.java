/*
 * Helpers for ripple colors. They decide whether a view state counts as active, replace a null
 * ColorStateList with a transparent one, and double the alpha of a state's color. Each works only
 * on its arguments and the static state arrays.
 */
package app.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import app.graphics.ColorUtils;

public final class RippleColors {
    public static final String TAG = RippleColors.class.getSimpleName();
    public static final int[] STATE_PRESSED_SET = {android.R.attr.state_pressed};
    public static final int[] STATE_SELECTED_PRESSED_SET = {android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] STATE_SELECTED_SET = {android.R.attr.state_selected};
    /**
     * The state that ensureNonTransparentDefault probes to see whether a pressed ripple would be
     * visible.
     */
    public static final int[] STATE_ENABLED_PRESSED_SET = {android.R.attr.state_enabled, android.R.attr.state_pressed};

    /**
     * True only when the array holds state_enabled plus at least one of focused, pressed or
     * hovered, in any order. Example: {enabled, pressed} gives true, {pressed} alone gives false,
     * and an empty array gives false.
     */
    public static boolean isActiveState(int[] state) {
        boolean enabled = false;
        boolean active = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_focused || s == android.R.attr.state_pressed || s == android.R.attr.state_hovered) {
                active = true;
            }
        }
        return enabled && active;
    }

    /**
     * A null list becomes a fully transparent single-color list. On API 27 and below, a
     * transparent default color together with a visible enabled-pressed color only logs a warning.
     * The list is returned unchanged in every case.
     */
    public static ColorStateList ensureNonTransparentDefault(ColorStateList color) {
        if (color != null) {
            if (Build.VERSION.SDK_INT <= 27 && Color.alpha(color.getDefaultColor()) == 0 && Color.alpha(color.getColorForState(STATE_ENABLED_PRESSED_SET, 0)) != 0) {
                Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
                return color;
            }
            return color;
        }
        return ColorStateList.valueOf(0);
    }

    /**
     * Looks up the color for the state, falling back to the default color, then doubles its alpha
     * with a cap of 255 and passes both values to ColorUtils.withAlpha. Example: alpha 96 becomes
     * 192 and alpha 200 becomes 255. A null list gives base color 0 with alpha 0.
     */
    public static int boostAlphaForState(ColorStateList color, int[] state) {
        int baseColor = color != null ? color.getColorForState(state, color.getDefaultColor()) : 0;
        int alpha = Color.alpha(baseColor);
        int modifiedAlpha = Math.min(alpha * 2, 255);
        return ColorUtils.withAlpha(baseColor, modifiedAlpha);
    }
}
