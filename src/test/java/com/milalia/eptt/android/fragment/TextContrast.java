package com.milalia.eptt.android.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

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
        int text = t.getCurrentTextColor();
        float a = Color.alpha(text) / 255f;
        int shown = Color.rgb(mix(Color.red(text), Color.red(background), a), mix(Color.green(text), Color.green(background), a),
                mix(Color.blue(text), Color.blue(background), a));
        double l1 = luminance(shown), l2 = luminance(background);
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    private static int mix(int front, int back, float alpha) {
        return Math.round(front * alpha + back * (1 - alpha));
    }

    private static double luminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
