/*
 * Abstract base holding an icon and two text views, passed to the constructor as icon, then title,
 * then subtitle, with no tracked fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBinding
extends ViewDataBinding {
    public final ImageView iconView;
    public final TextView subtitleView;
    public final TextView titleView;

    public ImageTextBinding(Object object, View view, ImageView imageView, TextView textView, TextView textView2) {
        super(object, view, 0);
        this.iconView = imageView;
        this.titleView = textView;
        this.subtitleView = textView2;
    }
}
