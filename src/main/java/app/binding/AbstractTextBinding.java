package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for bindings that expose one TextView. The subclass picks which mapped view it is.
 */
public abstract class AbstractTextBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final TextView textView;

    static {
        NO_FLAGS = 0;
    }

    public AbstractTextBinding(Object obj, View view, TextView textView) {
        super(obj, view, 0);
        this.textView = textView;
    }
}
