/*
 * Animates the crop overlay window and the image matrix together from a start state to an end
 * state over 300 ms. The start and end fields are only read here, so they must be filled before
 * the animation starts. Each frame combines them with the interpolated time through b_2.a and
 * pushes the results to the overlay and the image view. The animation is its own listener and
 * clears itself from the image view when it ends.
 */
package app.cropper;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.media.b_2;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropOverlayView;

public final class CropAnimation extends Animation implements Animation.AnimationListener {
    public final CropOverlayView cropOverlay;
    public final ImageView imageView;
    /**
     * Eight floats each, matched index for index with currentPoints, which is passed to setBounds.
     */
    public final float[] startPoints = new float[8];
    public final float[] endPoints = new float[8];
    public final RectF startRect = new RectF();
    public final RectF endRect = new RectF();
    /**
     * Nine values each, the layout Matrix.setValues expects for a 3x3 matrix.
     */
    public final float[] startMatrix = new float[9];
    public final float[] endMatrix = new float[9];
    /**
     * Per-frame buffers, overwritten on every applyTransformation call instead of allocating new
     * objects.
     */
    public final RectF currentRect = new RectF();
    public final float[] currentPoints = new float[8];
    public final float[] currentMatrix = new float[9];

    public CropAnimation(ImageView image, CropOverlayView cropOverlay) {
        this.imageView = image;
        this.cropOverlay = cropOverlay;
        this.setDuration(300L);
        // Keeps the end-state transformation applied after the animation finishes.
        this.setFillAfter(true);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
        this.setAnimationListener(this);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        RectF rect = this.currentRect;
        float left = this.startRect.left;
        // Each edge of the rect is computed on its own from its end value, its start value and
        // interpolatedTime.
        rect.left = b_2.a(this.endRect.left, left, interpolatedTime, left);
        float top = this.startRect.top;
        rect.top = b_2.a(this.endRect.top, top, interpolatedTime, top);
        float right = this.startRect.right;
        rect.right = b_2.a(this.endRect.right, right, interpolatedTime, right);
        float bottom = this.startRect.bottom;
        rect.bottom = b_2.a(this.endRect.bottom, bottom, interpolatedTime, bottom);
        this.cropOverlay.setCropWindowRect(rect);

        for (int index = 0; index < this.currentPoints.length; ++index) {
            float start = this.startPoints[index];
            this.currentPoints[index] = b_2.a(this.endPoints[index], start, interpolatedTime, start);
        }

        this.cropOverlay.setBounds(this.currentPoints, this.imageView.getWidth(), this.imageView.getHeight());

        for (int index = 0; index < this.currentMatrix.length; ++index) {
            float start = this.startMatrix[index];
            this.currentMatrix[index] = b_2.a(this.endMatrix[index], start, interpolatedTime, start);
        }

        // Writes the values into the image view's own matrix and sets it back; both views are then
        // invalidated so they redraw for this frame.
        Matrix imageMatrix = this.imageView.getImageMatrix();
        imageMatrix.setValues(this.currentMatrix);
        this.imageView.setImageMatrix(imageMatrix);
        this.imageView.invalidate();
        this.cropOverlay.invalidate();
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        this.imageView.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }
}
