package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the thread screen's CoordinatorLayout root, message list and empty-state text as non-null
 * finals set once.
 */
public abstract class MessageThreadBaseBinding extends ViewDataBinding {

    public static final int NONE = 0;
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView messagesList;
    @NonNull
    public final android.widget.TextView txtEmptyMessageThread;

    public MessageThreadBaseBinding(Object _bindingComponent, View _root
        , androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout
        , androidx.recyclerview.widget.RecyclerView messagesList
        , android.widget.TextView txtEmptyMessageThread
    ) {
        // 0 tracked fields leaves bit 0 for full rebinds.
        super(_bindingComponent, _root, 0);
        this.coordinatorLayout = coordinatorLayout;
        this.messagesList = messagesList;
        this.txtEmptyMessageThread = txtEmptyMessageThread;
    }

}
