/*
 * Abstract base for the call widget list screen, exposing its root ConstraintLayout and a
 * RecyclerView. Callers get an instance through inflate, which inflates call_widget_frag via
 * ViewDataBinding.inflateInternal with the default DataBindingComponent. The one-argument inflate
 * delegates to the three-argument one with no parent and no attachment.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public abstract class CallWidgetListBaseBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final ConstraintLayout cwRoot;
    public final RecyclerView rvCallWidgetList2;

    public CallWidgetListBaseBinding(Object object, View view, ConstraintLayout constraintLayout, RecyclerView recyclerView) {
        super(object, view, 0);
        this.cwRoot = constraintLayout;
        this.rvCallWidgetList2 = recyclerView;
    }

    /**
     * Inflates call_widget_frag; with attachToRoot false, root only supplies layout params.
     */
    public static CallWidgetListBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the component registered as default with DataBindingUtil, which is null when none
        // has been set.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return (CallWidgetListBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.call_widget_frag, root, attachToRoot, component);
    }

    /**
     * Inflates call_widget_frag with no parent.
     */
    public static CallWidgetListBaseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
