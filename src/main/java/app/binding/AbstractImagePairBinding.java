/*
 * Base binding that holds two ImageViews, stored in the order the subclass constructor passes
 * them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractImagePairBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final ImageView firstImageView;
    public final ImageView secondImageView;

    static {
        // Because NO_FLAGS is assigned here rather than at its declaration, it is not a
        // compile-time constant, so other classes read it at run time instead of inlining it.
        NO_FLAGS = 0;
    }

    public AbstractImagePairBinding(Object obj, View view, ImageView imageView, ImageView imageView2) {
        super(obj, view, 0);
        this.firstImageView = imageView;
        this.secondImageView = imageView2;
    }
}
