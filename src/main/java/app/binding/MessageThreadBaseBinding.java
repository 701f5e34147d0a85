/*
 * Base for a message thread screen binding inflated from message_list_frag. It keeps a
 * CoordinatorLayout, the RecyclerView of messages and a text view, and inflate creates the
 * concrete subclass with DataBindingUtil's default component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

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
        // 0 local fields, so no observed field triggers a rebind.
        super(_bindingComponent, _root, 0);
        this.coordinatorLayout = coordinatorLayout;
        this.messagesList = messagesList;
        this.txtEmptyMessageThread = txtEmptyMessageThread;
    }

    /**
     * Inflates message_list_frag; with attachToRoot false, root only supplies layout params.
     */
    public static MessageThreadBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Returns what DataBindingUtil.setDefaultComponent last stored, or null if it was never
        // set.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // The cast throws ClassCastException unless the binding made for message_list_frag extends
        // this type.
        return (MessageThreadBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.message_list_frag, root, attachToRoot, component);
    }
}
