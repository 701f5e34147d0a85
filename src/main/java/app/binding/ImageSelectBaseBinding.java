/*
 * Base for an image tile binding inflated from image_view. It keeps two image views as final
 * fields, and inflate creates the concrete subclass.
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
        // 0 local fields, so nothing here is observed.
        super(_bindingComponent, _root, 0);
        this.ivImage = ivImage;
        this.ivSelect = ivSelect;
    }


    /**

     * Inflates image_view; with attachToRoot false, root only supplies layout params.

     */

    public static ImageSelectBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        // This is null unless DataBindingUtil.setDefaultComponent stored one.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();

        // Throws ClassCastException unless the binding made for image_view extends this type.
        return (ImageSelectBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.image_view, root, attachToRoot, component);

    }
}
