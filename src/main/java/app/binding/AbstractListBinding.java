/*
 * Base binding for the recents_list_frag layout. It holds that layout's RecyclerView and offers a
 * static inflate that has the data-binding library build the concrete binding generated for the
 * layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public abstract class AbstractListBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final RecyclerView rvRecentList;

    static {
        NO_FLAGS = 0;
    }

    public AbstractListBinding(Object obj, View view, RecyclerView rvRecentList) {
        super(obj, view, 0);
        this.rvRecentList = rvRecentList;
    }

    /**
     * Inflates recents_list_frag; with attachToRoot false, root only supplies layout params.
     */
    public static AbstractListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // This is the app-wide default component, which is null if none was ever set.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // The cast throws ClassCastException if the binding made for this layout does not extend
        // AbstractListBinding.
        return (AbstractListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.recents_list_frag, root, attachToRoot, component);
    }
}
