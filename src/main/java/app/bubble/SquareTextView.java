/*
 * Measures the text view as a square sized to its larger side and records how much the shorter
 * side grew. It then shifts drawing by half that amount so the text sits in the middle of the
 * square.
 */
package app.bubble;

import android.content.Context;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatTextView;

public final class SquareTextView extends AppCompatTextView {
  public int offsetY = 0;
  public int offsetX = 0;

  public SquareTextView(final Context context) {
    super(context, null);
  }

  @Override
  public void draw(final Canvas canvas) {
    // Integer halving: a 100x60 measure gives offsetY 40 and shifts text down 20 pixels; an odd
    // difference loses the half pixel.
    canvas.translate(offsetX / 2, offsetY / 2);
    super.draw(canvas);
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int width = getMeasuredWidth();
    final int height = getMeasuredHeight();

    final int size = Math.max(width, height);

    // Equal sides take the else branch and set both offsets to 0.
    if (width > height) {
      offsetX = 0;
      offsetY = width - height;
    } else {
      offsetY = 0;
      offsetX = height - width;
    }
    setMeasuredDimension(size, size);
  }
}
