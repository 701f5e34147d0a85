package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds an image and its selection marker view, passed in by the subclass; 0 tracked fields.
 */
public abstract class ImageSelectBaseBinding extends ViewDataBinding {

    public static final int NONE = 0;
    @NonNull
    public final android.widget.ImageView ivImage;
    @NonNull
    public final android.widget.ImageView ivSelect;

    public ImageSelectBaseBinding(Object _bindingComponent, View _root
        , android.widget.ImageView ivImage
        , android.widget.ImageView ivSelect
    ) {
        super(_bindingComponent, _root, 0);
        this.ivImage = ivImage;
        this.ivSelect = ivSelect;
    }

}
