package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Six text views of the legal card body, passed in by a subclass and set once.
 */
public abstract class LegalTextBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView actionView;
    @NonNull
    public final android.widget.TextView dateView;
    @NonNull
    public final android.widget.TextView detailView;
    @NonNull
    public final android.widget.TextView footerView;
    @NonNull
    public final android.widget.TextView summaryView;
    @NonNull
    public final android.widget.TextView titleView;

    public LegalTextBinding(Object _bindingComponent, View _root
        , android.widget.TextView actionView
        , android.widget.TextView dateView
        , android.widget.TextView detailView
        , android.widget.TextView footerView
        , android.widget.TextView summaryView
        , android.widget.TextView titleView
    ) {
        // 0 tracked fields; AboutCardBinding holds this as its legalBody include and links its
        // mContainingBinding.
        super(_bindingComponent, _root, 0);
        this.actionView = actionView;
        this.dateView = dateView;
        this.detailView = detailView;
        this.footerView = footerView;
        this.summaryView = summaryView;
        this.titleView = titleView;
    }

}
