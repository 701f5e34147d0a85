/*
 * Holds one Path and four Paint objects for drawing, plus three colors that setBaseColor derives
 * from a single base color. The constructor calls setBaseColor with black before the fill paints
 * exist; that works because setBaseColor touches only the int fields and colorPaint. The static
 * color and position arrays are shared by every instance.
 */
package app.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.graphics.ColorUtils;

public final class GradientRing {
    public final Path path = new Path();

    public Paint clearPaint = new Paint();
    public final Paint colorPaint = new Paint();

    public int alphaValue;
    public int redValue;
    public int greenValue;

    /**
     * Static, so every instance shares one buffer; it is only sized here, so all three entries
     * start as 0 until something fills them.
     */
    public static final int[] colors3 = new int[3];
    public static final float[] positions3 = {0, 0.50f, 1};

    public static final int[] colors4 = new int[4];
    /**
     * The first two stops are both 0, so a four-color gradient using these positions begins with a
     * hard edge between its first two colors.
     */
    public static final float[] positions4 = {0, 0, 0.50f, 1};
    public final Paint fillPaint;
    public final Paint fillPaintCopy;

    public GradientRing() {
        setBaseColor(Color.BLACK);
        clearPaint.setColor(Color.TRANSPARENT);
        fillPaint = new Paint(Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Copied after the style is set, so the copy also starts with the dither flag and FILL
        // style; later changes to either paint do not reach the other.
        fillPaintCopy = new Paint(fillPaint);
    }

    /**
     * Each field gets ColorUtils.withAlpha of the same base with 68, 20 and 0; only the first is
     * applied to colorPaint. For example, the constructor's black base sets all three from black.
     */
    public final void setBaseColor(int base) {
        alphaValue = ColorUtils.withAlpha(base, 68);
        redValue = ColorUtils.withAlpha(base, 20);
        greenValue = ColorUtils.withAlpha(base, 0);

        colorPaint.setColor(alphaValue);
    }
}
