/*
 * Base binding that holds a single TextView passed in by the subclass. It has no inflate helper.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractTextLabelBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final TextView textView;

    static {
        NO_FLAGS = 0;
    }

    public AbstractTextLabelBinding(Object obj, View view, TextView textView) {
        // Zero local field ids, so no fields are observed.
        super(obj, view, 0);
        this.textView = textView;
    }
}
