/*
 * Base binding for map_marker_cluster_info_window that holds one TextView and has two static
 * inflate methods. The one-argument form calls the three-argument form with no parent and no
 * attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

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

    /**
     * Inflates map_marker_cluster_info_window; with attachToRoot false, root only supplies layout params.
     */
    public static AbstractTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // This is null when no default component was ever set.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return (AbstractTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.map_marker_cluster_info_window, root, attachToRoot, component);
    }

    /**
     * Inflates map_marker_cluster_info_window with no parent.
     */
    public static AbstractTextBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root view gets no layout params from a
        // parent and is returned unattached.
        return inflate(inflater, null, false);
    }
}
