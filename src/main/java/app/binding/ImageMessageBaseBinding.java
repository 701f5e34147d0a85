/*
 * Abstract base holding an image message row's icon, sender name and timestamp views, set once
 * from the constructor in that order.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageMessageBaseBinding
extends ViewDataBinding {
    public final ImageView iconView;
    public final TextView senderNameView;
    public final TextView timeStampView;

    public ImageMessageBaseBinding(Object object, View view, ImageView imageView, TextView textView, TextView textView2) {
        // No tracked fields are registered.
        super(object, view, 0);
        this.iconView = imageView;
        this.senderNameView = textView;
        this.timeStampView = textView2;
    }
}
