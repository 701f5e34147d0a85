package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base holding two TextViews. Subclasses decide which mapped views become firstValueView and
 * secondValueView.
 */
public abstract class AbstractTextPairBinding extends ViewDataBinding {

    public final TextView firstValueView;
    public final TextView secondValueView;

    public AbstractTextPairBinding(Object obj, View view, TextView textView, TextView textView2) {
        super(obj, view, 0);
        this.firstValueView = textView;
        this.secondValueView = textView2;
    }
}
