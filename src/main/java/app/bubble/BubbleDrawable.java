/*
 * Draws a tinted bubble by stacking two drawables loaded from resources. The mask is drawn first.
 * The canvas is then filled with the tint, keeping only the alpha already on it. The shadow is
 * drawn last and stays untinted. Bounds changes go to both layers so they stay aligned, padding
 * comes from the mask alone, and alpha or color-filter changes are refused.
 */
package app.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.syscom.eptt.android.R;

import androidx.core.content.ContextCompat;

/**
 * Drawable used to draw bubbles.
 */
public final class BubbleDrawable extends Drawable {
  public final Drawable maskDrawable;
  public final Drawable shadowDrawable;

  /**
   * Color painted over the mask in draw(); its own alpha multiplies with the mask's alpha under
   * SRC_IN.
   */
  public int tint = Color.WHITE;

  public BubbleDrawable(@NonNull final Context context) {
    maskDrawable = ContextCompat.getDrawable(context, R.drawable.amu_bubble_mask);
    shadowDrawable = ContextCompat.getDrawable(context, R.drawable.amu_bubble_shadow);
  }

  @Override
  public void draw(@NonNull final Canvas canvas) {
    maskDrawable.draw(canvas);
    // SRC_IN keeps the tint only where the canvas already has alpha, so everything drawn on this
    // canvas before this point, not just the mask, takes the tint color.
    canvas.drawColor(tint, PorterDuff.Mode.SRC_IN);
    shadowDrawable.draw(canvas);
  }

  /**
   * Every call throws, so transparency can only come from the tint or the layer drawables.
   */
  @Override
  public void setAlpha(final int alpha) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setColorFilter(final ColorFilter colorFilter) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getOpacity() {
    // Reported as translucent because the output alpha follows the mask and shadow layers.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean getPadding(@NonNull final Rect padding) {
    // Only the mask's padding counts; TextBubble copies it onto the bubble root so content sits
    // inside the shape.
    return maskDrawable.getPadding(padding);
  }

  @Override
  public void setBounds(final int left, final int top, final int right, final int bottom) {
    // Forwarded to both layers rather than stored on this drawable, so mask and shadow always
    // cover the same rectangle.
    maskDrawable.setBounds(left, top, right, bottom);
    shadowDrawable.setBounds(left, top, right, bottom);
  }

  @Override
  public void setBounds(@NonNull final Rect bounds) {
    maskDrawable.setBounds(bounds);
    shadowDrawable.setBounds(bounds);
  }
}
