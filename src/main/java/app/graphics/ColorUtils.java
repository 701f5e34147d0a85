/*
 * Color helpers for Android ARGB ints: converting CIE XYZ to sRGB, compositing two colors along
 * with their alphas, replacing a color's alpha byte, and clamping a channel to 0..255; xyzToColor
 * and compositeColors build their results through clampChannel and blendChannel.
 */
package app.graphics;

import android.graphics.Color;

public final class ColorUtils {

    public static final ThreadLocal<double[]> sColorStateCache = new ThreadLocal<>();

    /** Converts CIE XYZ values (0..100 scale) to an sRGB color. */
    public static int xyzToColor(double x, double y, double z) {
        // Linear-light RGB from XYZ, still on the 0..100 scale, by a fixed 3x3 matrix;
        // out-of-gamut inputs can give negative or over-100 values here.
        double r = (3.2406 * x) + (-1.5372 * y) + (-0.4986 * z);
        double g = (-0.9689 * x) + (1.8758 * y) + (0.0415 * z);
        double b = (0.0557 * x) + (-0.204 * y) + (1.057 * z);

        // Each adjusted variable first holds the gamma exponent 1/2.4, is passed to Math.pow, and
        // is then overwritten with the encoded channel.
        double adjustedR = 1 / 2.4;
        double adjustedG = 1 / 2.4;
        double adjustedB = 1 / 2.4;
        double r2 = r / 100;
        double g2 = g / 100;
        double b2 = b / 100;
        // sRGB encoding: above 0.0031308 the power curve applies, at or below it the linear 12.92
        // slope, so 0 stays 0.
        if (r2 > 0.0031308) {
            adjustedR = 1.055 * Math.pow(r2, adjustedR) - 0.055;
        } else {
            adjustedR = 12.92 * r2;
        }
        if (g2 > 0.0031308) {
            adjustedG = 1.055 * Math.pow(g2, adjustedG) - 0.055;
        } else {
            adjustedG = 12.92 * g2;
        }
        if (b2 > 0.0031308) {
            adjustedB = 1.055 * Math.pow(b2, adjustedB) - 0.055;
        } else {
            adjustedB = 12.92 * b2;
        }

        // Encoded 0..1 values are scaled to 0..255, rounded and clamped, so out-of-gamut channels
        // end at 0 or 255 instead of wrapping.
        return Color.rgb(clampChannel((int) Math.round(adjustedR * 255.0)),
                clampChannel((int) Math.round(adjustedG * 255.0)),
                clampChannel((int) Math.round(adjustedB * 255.0)));
    }

    /**
     * Composites {@code destinationColor} over {@code sourceColor}, combining both alphas.
     *
     * @param destinationColor ARGB color drawn on top
     * @param sourceColor      ARGB color underneath
     * @return A blended ARGB value
     */
    public static int compositeColors(final int destinationColor, final int sourceColor) {
        int sourceAlpha = Color.alpha(sourceColor);
        int destinationAlpha = Color.alpha(destinationColor);
        // Combined alpha is 255 minus the product of both transparencies; dst 128 over src 255
        // gives 255 - (127*0)/255 = 255.
        int resultAlpha = 0xff - (((0xff - destinationAlpha) * (0xff - sourceAlpha)) / 0xff);
        return Color.argb(resultAlpha,
                blendChannel(Color.red(destinationColor), destinationAlpha,
                        Color.red(sourceColor), sourceAlpha, resultAlpha),
                blendChannel(Color.green(destinationColor), destinationAlpha,
                        Color.green(sourceColor), sourceAlpha, resultAlpha),
                blendChannel(Color.blue(destinationColor), destinationAlpha,
                        Color.blue(sourceColor), sourceAlpha, resultAlpha));
    }

    public static int blendChannel(final int dstChannel, final int dstAlpha, final int srcChannel,
                                   final int srcAlpha, final int resultAlpha) {
        // Guards the division below when both inputs are fully transparent.
        if (resultAlpha == 0) return 0;
        // Weights dst by its alpha and src by its alpha times what dst leaves uncovered; red 255
        // at alpha 128 over red 0 at alpha 255 gives 255*255*128/(255*255) = 128.
        return (0xff * dstChannel * dstAlpha +
                (0xff - dstAlpha) * srcChannel * srcAlpha) / (0xff * resultAlpha);
    }

    public static int withAlpha(final int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Masking keeps RGB, and the shift puts alpha into the top byte.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static int clampChannel(int value) {
        if (value < 0) {
            return 0;
        }
        return value > 255 ? 255 : value;
    }
}
