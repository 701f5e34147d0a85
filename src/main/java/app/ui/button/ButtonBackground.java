/*
 * Builds and updates a MaterialButton's background as a ripple over an inset two-layer shape
 * stack. updateInternalBackground creates that stack from the current fields and installs it on
 * the button. The other methods find the layers by index inside it and change their shape, stroke
 * or insets in place, or rebuild the stack. Layer 0 is a transparent surface shape, layer 1 is the
 * tinted and stroked shape, and a white shape serves as the ripple mask.
 */
package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;
import com.syscom.eptt.android.R;

import compat.ViewCompatHelper;
import app.ripple.RippleColors;
import shape.ShapeAppearance;
import shape.Shapeable;
import shape.ShapedDrawable;
import app.util.CommonUtils;

public final class ButtonBackground {

    /**
     * Applied to every layer when the background is built, and pushed to existing layers by
     * updateShapeAppearance.
     */
    public ShapeAppearance shapeAppearance;

    public PorterDuff.Mode tintMode;
    public ColorStateList tintList;
    public ColorStateList rippleColor;

    public ColorStateList strokeColor;

    /**
     * Used for the stroke on both shape layers; 0 until set by the caller.
     */
    public int strokeWidth = 0;

    /**
     * Insets become the InsetDrawable bounds at build time; updatePadding also moves the button
     * padding by the same amount.
     */
    public int insetTop = 0;
    public int insetBottom = 0;
    public int insetLeft = 0;
    public int insetRight = 0;

    /**
     * When true, the surface layer's stroke uses the theme's colorSurface; otherwise the stroke is
     * transparent.
     */
    public boolean useSurfaceColor = false;

    /**
     * Null until updateInternalBackground runs; the getters return null until then.
     */
    public RippleDrawable rippleDrawable;

    public ShapedDrawable rippleMask;

    public int cornerRadius;

    // When set, padding changes don't rebuild the background.
    public boolean inflated = false;

    /**
     * Applied to layer 1 as its shape alpha each time the background is rebuilt.
     */
    public int alpha;
    public boolean toggleable = false;

    public final MaterialButton button;

    public boolean elevated = false;

    public ButtonBackground(MaterialButton button, ShapeAppearance shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    /**
     * Returns the stroked layer of the background, or the surface layer when {@code getMaskedDrawable}
     * is true. If there is no background yet, null is returned.
     */
    public ShapedDrawable getShapeDrawable(boolean getMaskedDrawable) {
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            // The ripple's layer 0 is the InsetDrawable built in updateInternalBackground, which
            // wraps the two-layer LayerDrawable.
            LayerDrawable drawable = ((LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable());
            // false selects index 1, the tinted and stroked shape; true selects index 0, the
            // transparent surface shape.
            return (ShapedDrawable) drawable.getDrawable(!getMaskedDrawable ? 1 : 0);
        } else {
            return null;
        }
    }

    /**
     * Returns the upper layer of the ripple background as a {@link Shapeable}. If there is no such
     * layer, null is returned.
     */
    public Shapeable getForegroundLayer() {
        // A ripple made from content and a mask has two layers, so this returns layer 1, the white
        // ripple mask; a third layer would take precedence.
        if (rippleDrawable == null || rippleDrawable.getNumberOfLayers() <= 1) {
            return null;
        }

        if (rippleDrawable.getNumberOfLayers() > 2) {
            return (Shapeable) rippleDrawable.getDrawable(2);
        }

        return (Shapeable) rippleDrawable.getDrawable(1);
    }

    /** Applies the given {@link ShapeAppearance} to all layers of the background. */
    public void updateShapeAppearance(ShapeAppearance shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        // Each getter is called again instead of cached; both return null before the first build,
        // which makes this only store the appearance.
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
        }
        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
        }
        if (getForegroundLayer() != null) {
            getForegroundLayer().setShapeAppearanceModel(shapeAppearance);
        }
    }

    /**
     * Sets the top and bottom insets and shifts the button's vertical padding by the change.
     */
    public void updatePadding(int top, int bottom) {
        // Padding is read before the insets change so the shift below is relative to the current
        // padding.
        int paddingStart = ViewCompatHelper.RelativePadding.getPaddingStart(button);
        int paddingTop = button.getPaddingTop();
        int paddingEnd = ViewCompatHelper.RelativePadding.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();

        int oldTop = insetTop;
        int oldBottom = insetBottom;
        insetBottom = bottom;
        // Insets are stored before any rebuild so the new InsetDrawable uses them.
        insetTop = top;
        // When inflated, only the padding moves and the current background keeps its old insets.
        if (!inflated) {
            updateInternalBackground();
        }
        // Shifts padding by the inset change, e.g. padding top 12, inset 4→6 gives 12 + 6 − 4 =
        // 14, so the content keeps its position inside the drawn shape.
        ViewCompatHelper.RelativePadding.setPaddingRelative(
                button,
                paddingStart,
                paddingTop + top - oldTop,
                paddingEnd,
                paddingBottom + bottom - oldBottom);
    }

    /** Rebuilds the button's background from the current shape, colors and insets. */
    public void updateInternalBackground() {
        // Tinted, stroked shape that ends up as layer 1; the tint mode is only set when one was
        // given.
        ShapedDrawable maskableTempDrawable = new ShapedDrawable(shapeAppearance);
        maskableTempDrawable.attachContext(button.getContext());
        maskableTempDrawable.setTintList(tintList);
        if (tintMode != null) {
            maskableTempDrawable.setTintMode(tintMode);
        }
        maskableTempDrawable.setStroke(strokeWidth, strokeColor);

        // Transparent fill, so this layer only draws its stroke, in colorSurface or transparent.
        ShapedDrawable surfaceTempDrawable = new ShapedDrawable(shapeAppearance);
        surfaceTempDrawable.setTint(Color.TRANSPARENT);
        surfaceTempDrawable.setStrokeWithColor(
                strokeWidth, useSurfaceColor ? CommonUtils.getThemeAttrValue(button, R.attr.colorSurface) : Color.TRANSPARENT);
        // The mask is filled opaque white so the ripple covers the whole shape.
        rippleMask = new ShapedDrawable(shapeAppearance);
        rippleMask.setTint(Color.WHITE);

        // The ripple color is passed through ensureNonTransparentDefault before the RippleDrawable
        // is built.
        ColorStateList nonTransparentRippleColor = RippleColors.ensureNonTransparentDefault(rippleColor);

        // This order fixes the indices getShapeDrawable relies on; swapping the two layers would
        // swap its true and false results.
        Drawable[] drawables = new Drawable[2];
        drawables[0] = surfaceTempDrawable;
        drawables[1] = maskableTempDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);

        // The stack is built anew on each call, so any changes made to the previous layers in
        // place are lost unless they are also held in these fields.
        rippleDrawable = new RippleDrawable(nonTransparentRippleColor, insetDrawable, rippleMask);
        button.setInternalBackground(rippleDrawable);
        // Alpha is set after installation, on the layer that getShapeDrawable(false) just found in
        // the new stack.
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAlpha(alpha);
        }
    }

    /**
     * Restrokes the existing layers in place, without a rebuild; does nothing when no background
     * exists yet.
     */
    public void updateColors() {
        ShapedDrawable outerDrawable = getShapeDrawable(false);
        ShapedDrawable maskedDrawable = getShapeDrawable(true);
        if (outerDrawable != null) {
            outerDrawable.setStroke(strokeWidth, strokeColor);
            // The surface layer is only restroked when layer 1 exists too, matching the two-layer
            // stack built above.
            if (maskedDrawable != null) {
                maskedDrawable.setStrokeWithColor(
                        strokeWidth, useSurfaceColor ? CommonUtils.getThemeAttrValue(button, R.attr.colorSurface) : Color.TRANSPARENT);
            }
        }
    }
}
