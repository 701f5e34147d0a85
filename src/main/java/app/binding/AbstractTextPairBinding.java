package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base holding two TextViews. Subclasses decide which mapped views become aboutAndroidVal and
 * aboutHardwareVal.
 */
public abstract class AbstractTextPairBinding extends ViewDataBinding {

    public final TextView aboutAndroidVal;
    public final TextView aboutHardwareVal;

    public AbstractTextPairBinding(Object obj, View view, TextView textView, TextView textView2) {
        super(obj, view, 0);
        this.aboutAndroidVal = textView;
        this.aboutHardwareVal = textView2;
    }
}
