/*
 * Tints surface-colored backgrounds to show elevation. The constructor reads theme values once:
 * whether the overlay is enabled (only a boolean true counts), the overlay, accent and surface
 * colors (0 when unresolved), and the display density. applyElevationOverlay changes a color only
 * when the overlay is enabled and the color's opaque form equals the surface color. It blends in
 * the overlay color by a ratio that grows with the log of elevation in density units, may
 * composite a faint accent on top, and then restores the input alpha.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.syscom.eptt.android.R;

import app.graphics.ColorUtils;
import com.google.android.material.resources.MaterialAttributes;
import app.util.CommonUtils;

public final class ElevationOverlay {

  /**
   * Rounds to 5 and is used as the accent's alpha when it is composited.
   */
  public static final int ALPHA_SCALE = (int) Math.round(5.1000000000000005);


  public final boolean enabled;
  public final int overlayColor;
  public final int accentColor;
  public final int surfaceColor;
  public final float density;

  public ElevationOverlay(@NonNull Context context) {
    TypedValue elevationOverlayEnabledValue =
        MaterialAttributes.resolve(context, R.attr.elevationOverlayEnabled);
    boolean elevationOverlayEnabled = elevationOverlayEnabledValue != null
        && elevationOverlayEnabledValue.type == TypedValue.TYPE_INT_BOOLEAN
        && elevationOverlayEnabledValue.data != 0;
    int elevationOverlayColor =
        CommonUtils.resolveColor(context, R.attr.elevationOverlayColor, 0);
    int elevationOverlayAccentColor =
        CommonUtils.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
    int backgroundColor = CommonUtils.resolveColor(context, R.attr.colorSurface, 0);
    float density = context.getResources().getDisplayMetrics().density;

    this.enabled = elevationOverlayEnabled;
    this.overlayColor = elevationOverlayColor;
    this.accentColor = elevationOverlayAccentColor;
    this.surfaceColor = backgroundColor;
    this.density = density;
  }

  @ColorInt
  public int applyElevationOverlay(@ColorInt int backgroundColor, float elevation) {
    // Compares the opaque form, so a semi-transparent surface-colored background still qualifies;
    // every other color is returned unchanged.
    if (enabled && ColorUtils.withAlpha(backgroundColor, 255) == surfaceColor) {

      // Example: with density 2 and elevation 8, log1p(4) is about 1.609, 4.5 * 1.609 + 2 is about
      // 9.24, and the ratio is about 0.092. A non-positive density or elevation gives 0, and the
      // cap keeps the ratio at most 1.
      float elevationOverlayAlphaRatio = (density <= 0 || elevation <= 0) ?
          0 : Math.min(4.5f * (float) Math.log1p(elevation / density) + 2, 100) / 100;

      // The input alpha is saved so the blended result keeps the caller's transparency.
      int alpha = Color.alpha(backgroundColor);

      int overlay = ColorUtils.withAlpha(backgroundColor, 255);
      // Compute and apply the overlay color to the backgroundColor.
      int overlayedColor = CommonUtils.withAlphaFactor(overlay, overlayColor, elevationOverlayAlphaRatio);


      // The accent is skipped at zero elevation and when the accent attribute resolved to 0.
      if (elevationOverlayAlphaRatio > 0 && accentColor != 0) {

        // The accent color is blended on top of the overlayed color.
        int accentOverlay = ColorUtils.withAlpha(accentColor, ALPHA_SCALE);
        overlayedColor = ColorUtils.compositeColors(accentOverlay, overlayedColor);
      }

      backgroundColor = ColorUtils.withAlpha(overlayedColor, alpha);
    }

    return backgroundColor;
  }
}
