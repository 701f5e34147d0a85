/*
 * Base for a message row binding inflated from dpad_send_message_view. It keeps four
 * ConstraintLayout Groups, six text views and two nested bindings for included layouts, all as
 * final fields set once by a subclass. The static inflate method builds the concrete binding
 * through ViewDataBinding, using whatever default component DataBindingUtil holds.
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

public abstract class DpadMessageBaseBinding extends ViewDataBinding {

    public static final int NONE = 0;
    /**
     * A ConstraintLayout Group applies its visibility to every view it references, so each group
     * shows or hides its set of views in one call.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group fullMessageGroup;
    @NonNull
    public final DpadSentImageBinding sentImageTextBinding;
    @NonNull
    public final androidx.constraintlayout.widget.Group imageSentGroup;
    @NonNull
    public final androidx.constraintlayout.widget.Group sendNewMessageGroup;
    @NonNull
    public final SentImageMessageBaseBinding sentImageBinding;
    @NonNull
    public final androidx.constraintlayout.widget.Group textSentGroup;
    @NonNull
    public final android.widget.TextView txtDeliveredState;
    @NonNull
    public final android.widget.TextView txtMessageContent;
    @NonNull
    public final android.widget.TextView txtMessageTimeStamp;
    @NonNull
    public final android.widget.TextView txtNewMessCount;
    @NonNull
    public final android.widget.TextView txtRead;
    @NonNull
    public final android.widget.TextView txtTimeStamp;

    public DpadMessageBaseBinding(Object _bindingComponent, View _root
        , androidx.constraintlayout.widget.Group fullMessageGroup
        , DpadSentImageBinding sentImageTextBinding
        , androidx.constraintlayout.widget.Group imageSentGroup
        , androidx.constraintlayout.widget.Group sendNewMessageGroup
        , SentImageMessageBaseBinding sentImageBinding
        , androidx.constraintlayout.widget.Group textSentGroup
        , android.widget.TextView txtDeliveredState
        , android.widget.TextView txtMessageContent
        , android.widget.TextView txtMessageTimeStamp
        , android.widget.TextView txtNewMessCount
        , android.widget.TextView txtRead
        , android.widget.TextView txtTimeStamp
    ) {
        // Reserves two local field listener slots in ViewDataBinding.
        super(_bindingComponent, _root, 2);
        this.fullMessageGroup = fullMessageGroup;
        this.sentImageTextBinding = sentImageTextBinding;
        this.imageSentGroup = imageSentGroup;
        this.sendNewMessageGroup = sendNewMessageGroup;
        this.sentImageBinding = sentImageBinding;
        this.textSentGroup = textSentGroup;
        this.txtDeliveredState = txtDeliveredState;
        this.txtMessageContent = txtMessageContent;
        this.txtMessageTimeStamp = txtMessageTimeStamp;
        this.txtNewMessCount = txtNewMessCount;
        this.txtRead = txtRead;
        this.txtTimeStamp = txtTimeStamp;
    }

    /**
     * Inflates dpad_send_message_view; with attachToRoot false, root only supplies layout params.
     */
    public static DpadMessageBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Returns what DataBindingUtil.setDefaultComponent last stored, or null if it was never
        // set.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // The cast works only if the binding made for this layout extends this type; otherwise it
        // throws ClassCastException.
        return (DpadMessageBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dpad_send_message_view, root, attachToRoot, component);
    }
}
