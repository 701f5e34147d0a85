package com.milalia.eptt.android.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the contrast ratio (WCAG, 1 to 21) between a text view's colour and the colour
 * most drawn under its bounds once its window is drawn on white. Needs Robolectric's native
 * graphics mode (@GraphicsMode(NATIVE) on the test class).
 */
public final class TextContrast {

    private TextContrast() {
    }

    public static double of(TextView t) {
        View root = t.getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        int[] at = new int[2];
        t.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<>();
        int background = Color.WHITE, most = 0;
        for (int x = Math.max(0, at[0]); x < Math.min(shot.getWidth(), at[0] + t.getWidth()); x++) {
            for (int y = Math.max(0, at[1]); y < Math.min(shot.getHeight(), at[1] + t.getHeight()); y++) {
                int pixel = shot.getPixel(x, y), n = counts.merge(pixel, 1, Integer::sum);
                if (n > most) {
                    most = n;
                    background = pixel;
                }
            }
        }
        return ColorUtils.calculateContrast(t.getCurrentTextColor(), background);
    }
}
