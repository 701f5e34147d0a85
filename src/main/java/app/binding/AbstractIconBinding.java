/*
 * Base binding that keeps one ImageView, which subclasses fill from their mapped views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractIconBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final ImageView iconView;

    static {
        NO_FLAGS = 0;
    }

    public AbstractIconBinding(Object obj, View view, ImageView imageView) {
        // Zero local field ids means no observed fields.
        super(obj, view, 0);
        this.iconView = imageView;
    }
}
