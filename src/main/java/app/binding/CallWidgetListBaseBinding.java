package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CallWidgetListBaseBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final ConstraintLayout rootLayout;
    public final RecyclerView listView;

    /**
     * Arguments are positional: the ConstraintLayout root, then the RecyclerView list.
     */
    public CallWidgetListBaseBinding(Object object, View view, ConstraintLayout constraintLayout, RecyclerView recyclerView) {
        super(object, view, 0);
        this.rootLayout = constraintLayout;
        this.listView = recyclerView;
    }
}
