/*
 * Mirrors gesture state onto a GestureImageView: each callback copies the given ViewState into the
 * view's matrix field i, then applies it as the image matrix.
 */
package app.gesture;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureImageView;

import state.ViewState;

public final class GestureMatrixSync implements GestureController.c_2 {
    public final GestureImageView imageView;

    @Override
    public final void a(ViewState state) {
        GestureImageView view = this.imageView;
        // The same view-owned matrix i is filled and applied on each call, so no matrix is
        // allocated per callback.
        state.copyTo(view.i);
        view.setImageMatrix(view.i);
    }

    @Override
    public final void b(ViewState state) {
        GestureImageView view = this.imageView;
        state.copyTo(view.i);
        view.setImageMatrix(view.i);
    }

    public GestureMatrixSync(GestureImageView gestureImageView) {
        this.imageView = gestureImageView;
    }
}
