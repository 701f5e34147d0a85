/*
 * Base binding for a call-log row that holds a direction ImageView, the call-type and timestamp
 * TextViews, and the ConstraintLayout around them. Subclasses map these views and pass them up.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractCallLogBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final ImageView directionView;
    public final TextView callTypeView;
    public final TextView timestampView;
    public final ConstraintLayout rootLayout;

    static {
        NO_FLAGS = 0;
    }

    public AbstractCallLogBinding(Object obj, View view, ImageView imageView, ConstraintLayout constraintLayout, TextView textView, TextView textView2) {
        // The 0 tells ViewDataBinding there are no observed local fields.
        super(obj, view, 0);
        this.directionView = imageView;
        this.rootLayout = constraintLayout;
        this.callTypeView = textView;
        this.timestampView = textView2;
    }
}
