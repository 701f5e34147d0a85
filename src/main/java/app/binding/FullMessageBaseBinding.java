/*
 * Abstract base holding a message's image view and three text views, stored in the order the
 * constructor receives them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FullMessageBaseBinding
extends ViewDataBinding {
    public final ImageView imageView;
    public final TextView senderView;
    public final TextView timeStampView;
    public final TextView contentView;

    public FullMessageBaseBinding(Object object, View view, ImageView imageView, TextView textView, TextView textView2, TextView textView3) {
        // Zero tracked fields, so data changes alone never schedule a rebind.
        super(object, view, 0);
        this.imageView = imageView;
        this.senderView = textView;
        this.timeStampView = textView2;
        this.contentView = textView3;
    }
}
