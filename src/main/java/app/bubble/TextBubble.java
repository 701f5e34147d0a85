/*
 * Builds a bubble marker image. The constructor inflates a layout whose first child is a
 * RotationLayout holding a text view, then sets a white BubbleDrawable as the background together
 * with its padding. setContentView swaps the rotated content. createBitmap measures the root with
 * no constraints, lays it out at its natural size and renders it into a transparent ARGB bitmap.
 * Content and background must be set before createBitmap, since the bitmap is a snapshot of the
 * views at that moment.
 */
package app.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.maps.android.ui.RotationLayout;
import com.syscom.eptt.android.R;

public final class TextBubble {
  public final Context context;
  public ViewGroup bubbleRoot;
  public RotationLayout rotationLayout;
  public TextView textView;
  public BubbleDrawable bubbleDrawable;

  public TextBubble(@NonNull final Context context) {
    this.context = context;
    this.bubbleDrawable = new BubbleDrawable(context);
    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    this.bubbleRoot =
        (ViewGroup) layoutInflater.inflate(R.layout.amu_text_bubble, null);
    // Relies on the layout's first child being the RotationLayout; any other view type there fails
    // this cast.
    this.rotationLayout = (RotationLayout) bubbleRoot.getChildAt(0);
    this.textView = (TextView) rotationLayout.findViewById(R.id.amu_text);

    bubbleDrawable.tint = Color.WHITE;
    setBubbleBackground(bubbleDrawable);
    // findViewById gives null when the layout has no view with that id, so the text style is
    // applied only when the view exists.
    if (textView != null) {
      textView.setTextAppearance(context, R.style.amu_Bubble_TextAppearance_Dark);
    }
  }

  public Bitmap createBitmap()
  {
    // UNSPECIFIED with size 0 lets the views choose their natural size, so the bitmap fits the
    // content exactly.
    int widthMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    bubbleRoot.measure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = bubbleRoot.getMeasuredWidth();
    int measuredHeight = bubbleRoot.getMeasuredHeight();
    bubbleRoot.layout(0, 0, measuredWidth, measuredHeight);
    // Bitmap.createBitmap throws if either measured size is 0, for example with empty content and
    // no padding.
    Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
    // Clears every pixel so areas outside the bubble shape stay see-through in the marker.
    r.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(r);
    bubbleRoot.draw(canvas);
    return r;
  }

  public void setContentView(View view) {
    // Replace the rotated content and look up its text view again.
    rotationLayout.removeAllViews();
    rotationLayout.addView(view);
    View textView =
        rotationLayout.findViewById(R.id.amu_text);
    // Leaves textView null when the new content has no TextView with that id, so later users of
    // the field must check for null.
    this.textView = (textView instanceof TextView) ? (TextView) textView : null;
  }


  public void setBubbleBackground(Drawable drawable) {
    // Padding follows the background. With a BubbleDrawable it is the mask's padding, which keeps
    // content inside the bubble. A null background resets padding to zero.
    bubbleRoot.setBackgroundDrawable(drawable);
    if (drawable != null) {
      Rect padding = new Rect();
      drawable.getPadding(padding);
      bubbleRoot.setPadding(padding.left, padding.top, padding.right,
          padding.bottom);
    } else {
      bubbleRoot.setPadding(0, 0, 0, 0);
    }
  }


}
